package com.miravio.jja.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.jjc.adapter.client.OCoolTimeProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.client.OverlayDefaultOverlayAdapter;
import com.miravio.jja.integration.minecraft.adapter.ServerPlayerAdapter;
import com.miravio.jja.jujutsu.body.JjaBodyHealthDebugOpenMessage;
import com.miravio.jja.jujutsu.body.JjaSetAllActivePartsToOneHPMessage;
import com.miravio.jja.jujutsu.body.client.BodyHealthDebugScreen;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementOpenMessage;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementMenu;
import com.miravio.jja.jujutsu.revival.JjaReviveCoreClickMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveGiveUpMessage;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.mojang.blaze3d.platform.Window;

import host.JjaHostExample;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On a client start, what the server sends reaches the client consumers: HUD state the overlays read,
 * a key mapping that state gates, and a screen a packet opens.
 */
class ClientHudAndScreenTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static Minecraft minecraft;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(true);
        dev = host.player;
        // The integrated client's own copy of Dev, as the client holds it once in the world.
        minecraft = Minecraft.m_91087_();
    }

    private static <T> List<SimpleChannel.SentPacket> sent(Class<T> type) {
        return JjaNetwork.CHANNEL.getSentPackets().stream().filter(packet -> type.isInstance(packet.message())).toList();
    }

    /** The text the mod draws after the vanilla hotbar, as the game posts it each frame. */
    private static List<String> hotbarText() {
        List<String> drawn = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource()) {
            @Override
            public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
                drawn.add(text);
                return super.m_280056_(font, text, x, y, color, dropShadow);
            }
        };
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(new Window(427, 240), graphics, 0.0F, VanillaGuiOverlay.HOTBAR.type()));
        return drawn;
    }

    /** The technique management key, as the game registered it, pressed and released. */
    private static void pressTechniqueManagementKey() {
        KeyMapping key = host.keyMappings.getMappings().stream()
                .filter(mapping -> mapping.getName().equals("key.jja.technique_management")).findFirst().orElseThrow();
        key.m_7249_(true);
        key.m_7249_(false);
    }

    /**
     * The server's cooldown duration (packet 16) lengthens what the JJC lower HUD counts down, only
     * inside the overlay's override scope; removing the effect on the server clears it.
     */
    @Test
    void theSyncedCooldownDurationLengthensTheLowerHudCountdownUntilTheEffectIsRemoved() {
        MobEffect cooldown = JjcEffects.get(JjcEffect.COOLDOWN_TIME);
        dev.m_7292_(new MobEffectInstance(cooldown, 200));
        // Forge posts Added before it stores the effect, so the duration goes out on the next tick, one tick down.
        host.run("tick 1");
        MobEffectInstance clientCopy = new MobEffectInstance(cooldown, 40);

        assertEquals(40, OCoolTimeProcedureAdapter.resolveCooldownHudDuration(clientCopy, 40), "outside the lower HUD");
        try (var scope = OverlayDefaultOverlayAdapter.enterLowerHudDurationOverride()) {
            assertEquals(199, OCoolTimeProcedureAdapter.resolveCooldownHudDuration(clientCopy, 40));
            assertEquals(300, OCoolTimeProcedureAdapter.resolveCooldownHudDuration(clientCopy, 300), "only lengthens");
        }

        dev.m_21195_(cooldown);
        try (var scope = OverlayDefaultOverlayAdapter.enterLowerHudDurationOverride()) {
            assertEquals(40, OCoolTimeProcedureAdapter.resolveCooldownHudDuration(clientCopy, 40));
        }
    }

    /**
     * A fatal hit downs Dev: the revive state the server sends shows on the HUD and holds back the
     * technique management key; once Dev gives up, the HUD is empty and the key opens the menu.
     */
    @Test
    void theDownedStateShowsOnTheHudAndHoldsBackTheTechniqueManagementKey() {
        minecraft.m_91152_(null);
        dev.m_21153_(dev.m_21233_());
        host.run("jja set remaining_revives 2");
        DamageSource source = dev.m_269291_().m_269425_();
        dev.m_6469_(source, 1000.0F);
        assertTrue(ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage(dev, source));

        assertEquals(List.of("Downed: 60s (revives left 1)"), hotbarText());
        JjaNetwork.CHANNEL.clearSentPackets();
        pressTechniqueManagementKey();
        assertTrue(sent(JjaTechniqueManagementOpenMessage.class).isEmpty());

        JjaNetwork.CHANNEL.sendToServer(new JjaReviveGiveUpMessage());
        assertEquals(List.of(), hotbarText());
        dev.m_21153_(dev.m_21233_());
        pressTechniqueManagementKey();
        assertEquals(1, sent(JjaTechniqueManagementOpenMessage.class).size());
        assertInstanceOf(TechniqueManagementMenu.class, dev.f_36096_);
    }

    /**
     * Downed, an attack click goes to the server as a core click, although the game's key handling
     * takes the attack clicks between the client tick's start and end.
     */
    @Test
    void anAttackClickWhileDownedClicksTheCore() {
        dev.m_21153_(dev.m_21233_());
        host.run("jja set remaining_revives 2");
        DamageSource source = dev.m_269291_().m_269425_();
        dev.m_6469_(source, 1000.0F);
        assertTrue(ServerPlayerAdapter.tryEnterReviveWaitingAfterVanillaDeathMessage(dev, source));
        JjaNetwork.CHANNEL.clearSentPackets();

        KeyMapping attack = minecraft.f_91066_.f_92096_;
        attack.clickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        while (attack.m_90859_()) {
            // The game's attack handling.
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertEquals(1, sent(JjaReviveCoreClickMessage.class).size());

        JjaNetwork.CHANNEL.sendToServer(new JjaReviveGiveUpMessage());
        dev.m_21153_(dev.m_21233_());
    }

    /**
     * The body-health debug open message (packet 50) opens the debug screen; while it shows, the
     * technique management key sends nothing; its reset button asks the server; closing it leaves no screen.
     */
    @Test
    void theDebugOpenMessageOpensTheBodyHealthDebugScreenWhoseResetButtonAsksTheServer() {
        ServerPlayTransport.sendToPlayer(dev, new JjaBodyHealthDebugOpenMessage());
        BodyHealthDebugScreen screen = assertInstanceOf(BodyHealthDebugScreen.class, minecraft.f_91080_);

        JjaNetwork.CHANNEL.clearSentPackets();
        pressTechniqueManagementKey();
        assertEquals(List.of(), JjaNetwork.CHANNEL.getSentPackets());

        // The reset button spans x 113..313, y 190..210 of the 427x240 window.
        assertTrue(screen.m_6375_(213, 200, 0));
        List<SimpleChannel.SentPacket> reset = sent(JjaSetAllActivePartsToOneHPMessage.class);
        assertEquals(1, reset.size());
        assertEquals(NetworkDirection.PLAY_TO_SERVER, reset.get(0).direction());
        assertNull(reset.get(0).failure());

        screen.m_7379_();
        assertNull(minecraft.f_91080_);
    }
}
