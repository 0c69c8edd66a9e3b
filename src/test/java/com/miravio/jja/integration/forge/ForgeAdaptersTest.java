package com.miravio.jja.integration.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.adapter.client.ForgeGuiAdapter;
import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Forge adapter (ForgeGuiMixin) and the common config read by the jobs, on a client start. */
class ForgeAdaptersTest {
    private static final JjaHostExample HOST = JjaHostExample.start(true);

    @SuppressWarnings("unchecked")
    private static void setBodyHealth(boolean enabled) {
        ((ForgeConfigSpec.ConfigValue<Boolean>) JjaCommonConfig.spec().getValues().get("JJA.body_health.enabled")).set(enabled);
    }

    @AfterEach
    void bodyHealthBackToDefault() {
        setBodyHealth(false);
    }

    /**
     * ForgeGuiMixin wraps ForgeGui.renderHealth in the adapter's scope: while body health is on,
     * vanilla health is drawn off screen (one pose pushed) and the HUD's left height is put back
     * after; with it off the scope changes nothing.
     */
    @Test
    void vanillaHealthIsDrawnOffScreenOnlyWhileBodyHealthIsOn() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = new LocalPlayer(new ClientLevel(Level.f_46428_), new GameProfile(UUID.randomUUID(), "Local"));
        ForgeGui gui = new ForgeGui(minecraft);
        GuiGraphics graphics = new GuiGraphics(minecraft, null);

        setBodyHealth(true);
        gui.leftHeight = 39;
        ForgeGuiAdapter.HealthVisibilityScope scope = ForgeGuiAdapter.beginHealthVisibilityScope(gui, graphics);
        assertFalse(graphics.m_280168_().clear(), "a pose is pushed for the off-screen draw");
        gui.leftHeight = 49; // what the vanilla health renderer adds
        scope.close();
        assertTrue(graphics.m_280168_().clear());
        assertEquals(39, gui.leftHeight, "the hidden health takes no HUD room");

        setBodyHealth(false);
        scope = ForgeGuiAdapter.beginHealthVisibilityScope(gui, graphics);
        assertTrue(graphics.m_280168_().clear());
        gui.leftHeight = 49;
        scope.close();
        assertEquals(49, gui.leftHeight);

        // No local player (title screen): nothing to hide.
        setBodyHealth(true);
        minecraft.f_91074_ = null;
        ForgeGuiAdapter.beginHealthVisibilityScope(gui, graphics).close();
        assertTrue(graphics.m_280168_().clear());
    }

    /**
     * The common config's JJA.body_health.enabled decides where a hit lands: off, the hurt event
     * keeps its amount for vanilla health; on, the body parts take it and vanilla gets nothing.
     */
    @Test
    void bodyHealthConfigMovesAHitFromVanillaHealthToTheBodyParts() {
        setBodyHealth(false);
        LivingHurtEvent off = new LivingHurtEvent(HOST.player, HOST.player.m_269291_().m_269264_(), 4.0F);
        MinecraftForge.EVENT_BUS.post(off);
        assertEquals(4.0F, off.getAmount());

        setBodyHealth(true);
        // A zero hit only sets up Dev's body state (its parts at their configured health).
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(HOST.player, HOST.player.m_269291_().m_269264_(), 0.0F));
        float before = BodyHealthAccess.getEffectiveHealth(HOST.player);
        assertEquals(52.0F, before, "the six parts' configured health: 8+12+8+8+8+8");
        LivingHurtEvent on = new LivingHurtEvent(HOST.player, HOST.player.m_269291_().m_269264_(), 4.0F);
        MinecraftForge.EVENT_BUS.post(on);
        assertEquals(0.0F, on.getAmount());
        assertEquals(before - 4.0F, BodyHealthAccess.getEffectiveHealth(HOST.player), 1e-4);
        assertEquals(20.0F * (before - 4.0F) / before, HOST.player.m_21223_(), 1e-4, "vanilla health shows the body's share");
    }
}
