/*
 * Turns local key input into revive packets and draws the revive text on the HUD. At the start of
 * a client tick a downed player with no special stage can send a core click. At the end, the local
 * state counts down, a downed player drops any hold and may give up, and anyone else sends a hold
 * message only when the looked-at player changes. heldTarget remembers the player a hold was last
 * started for, so the release names exactly that id.
 */
package com.miravio.jja.jujutsu.revival.client;

import com.miravio.jja.jujutsu.revival.JjaReviveCoreClickMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveGiveUpMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveHoldMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveSpecialStage;
import com.miravio.jja.network.ClientPacketTransport;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client input and HUD of the revive flow. While downed: attack clicks the core, sneak gives up
 * (once the lock ends). While looking at another player: holding use keeps a revive hold on them.
 */
public final class JjaReviveClientEvents {
    private static final int HUD_COLOR = 0xFFFFFF;
    /**
     * Null when no hold has been announced to the server.
     */
    @Nullable
    private static UUID heldTarget;

    private JjaReviveClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase == TickEvent.Phase.START) {
            if (minecraft.f_91074_ != null && JjaReviveClientState.isWaiting()
                    && minecraft.f_91066_.f_92096_.m_90859_() && JjaReviveClientState.specialStage() == JjaReviveSpecialStage.NONE) {
                ClientPacketTransport.send(new JjaReviveCoreClickMessage());
            }
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }
        JjaReviveClientState.tick();
        // The server also stops holds from a waiting sender, so the client drops its own first.
        if (JjaReviveClientState.isWaiting()) {
            releaseHold();
            // Give-up input is ignored while ReviveGiveUpButtonRules still reports the lock.
            if (minecraft.f_91066_.f_92090_.m_90857_() && !JjaReviveClientState.isGiveUpLocked()) {
                ClientPacketTransport.send(new JjaReviveGiveUpMessage());
            }
            return;
        }
        // Without the use key down, or with no other player looked at, target is null and any hold
        // is released.
        UUID target = minecraft.f_91066_.f_92095_.m_90857_() ? lookedAtPlayer(minecraft, player) : null;
        if (target == null) {
            releaseHold();
        } else if (!target.equals(heldTarget)) {
            releaseHold();
            heldTarget = target;
            ClientPacketTransport.send(new JjaReviveHoldMessage(target, true));
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Text is drawn once per frame, after the hotbar overlay.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        String text = null;
        if (JjaReviveClientState.isWaiting()) {
            // The downed text takes priority over the assist text.
            text = "Downed: " + seconds(JjaReviveClientState.remainingTicks()) + "s (revives left "
                    + JjaReviveClientState.remainingRevives() + ")";
        } else if (JjaReviveClientState.assistActive()) {
            text = "Reviving: " + seconds(JjaReviveClientState.assistRemainingTicks()) + "s";
        }
        if (text != null) {
            // x centres the text horizontally; y sits 20 pixels below the middle.
            int x = event.getWindow().m_85445_() / 2 - minecraft.f_91062_.m_92895_(text) / 2;
            int y = event.getWindow().m_85446_() / 2 + 20;
            event.getGuiGraphics().m_280056_(minecraft.f_91062_, text, x, y, HUD_COLOR, true);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the held target without sending a release.
        heldTarget = null;
        JjaReviveClientState.reset();
    }

    private static void releaseHold() {
        if (heldTarget != null) {
            ClientPacketTransport.send(new JjaReviveHoldMessage(heldTarget, false));
            heldTarget = null;
        }
    }

    @Nullable
    private static UUID lookedAtPlayer(Minecraft minecraft, LocalPlayer self) {
        if (minecraft.f_91077_ instanceof EntityHitResult hit) {
            Entity entity = hit.m_82443_();
            if (entity instanceof Player other && other != self) {
                return other.m_20148_();
            }
        }
        return null;
    }

    private static int seconds(int ticks) {
        // Rounds up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2, 20 gives 1, and 0 or
        // negative gives 0.
        return (Math.max(ticks, 0) + 19) / 20;
    }
}
