/*
 * Calls the client adapters directly with the values their mixins pass and checks the neutral
 * answers: false from each suppress check, null where an override or offset could come back, an
 * empty texture, and the overlay value returned unchanged. A second test records a consumed use
 * and checks that no packet goes out, and that sending to the server is skipped without a
 * connection. A third sets a particle's old position on a subclass declaring its own xo field and
 * then on a plain one.
 */
package com.miravio.jja.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.adapter.client.SimpleChannelAdapter;
import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.minecraft.adapter.client.AbstractClientPlayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.CapeLayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.CustomHeadLayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.ElytraLayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.EntityRenderDispatcherAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.HumanoidArmorLayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.ItemInHandLayerAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.LivingEntityRendererAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.MinecraftAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.ModelPartAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.ParticleAdapter;
import com.miravio.jja.integration.minecraft.adapter.client.PlayerRendererAdapter;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The client adapters, called with what the mixins in mixin/minecraft/client and mixin/forge/client pass. */
class MinecraftClientMixinAdaptersTest {
    /**
     * Kept in a static field so the host starts when the class loads.
     */
    private static final JjaHostExample HOST = JjaHostExample.start(true);

    /**
     * Outside the body-health HUD render every layer, arm, overlay, rotation, offset and skin hook
     * leaves the player as vanilla draws it.
     */
    @Test
    void outsideTheHudRenderEveryRenderHookKeepsVanilla() {
        // A fresh LocalPlayer in a new client level, not the host's player, is used for all but
        // the last check.
        LocalPlayer player = new LocalPlayer(new ClientLevel(Level.f_46428_), new GameProfile(UUID.randomUUID(), "Viewer"));
        assertFalse(CapeLayerAdapter.shouldSuppressHudRender(player));
        assertFalse(CustomHeadLayerAdapter.shouldSuppressHudRender(player));
        assertFalse(ElytraLayerAdapter.shouldSuppressHudRender(player));
        assertFalse(ItemInHandLayerAdapter.shouldSuppressHudRender(player));
        assertFalse(ItemInHandLayerAdapter.shouldSuppressMissingArmRender(player, null));
        assertFalse(HumanoidArmorLayerAdapter.shouldSuppressVanillaArmorRender(player, EquipmentSlot.HEAD));
        assertFalse(EntityRenderDispatcherAdapter.shouldSuppressCurtainTargetRender(player));
        assertNull(LivingEntityRendererAdapter.resolveBodyHealthHudOverlayCoords(player));
        assertFalse(LivingEntityRendererAdapter.shouldSuppressBodyHealthHudRotations(player));
        assertFalse(PlayerRendererAdapter.shouldSuppressBodyHealthHudRotations(player));
        assertNull(PlayerRendererAdapter.resolveBodyHealthHudRenderOffset(player));
        assertTrue(AbstractClientPlayerAdapter.resolveKenjakuBodyTexture(player).isEmpty());
        // The overlay value passed in, 655360, must come back as it was.
        assertEquals(655360, ModelPartAdapter.resolveBodyHealthOverlay(new ModelPart(List.of(), Map.of()), 655360));
        // With an arm given and the host's own player, the missing-arm check still answers false.
        assertFalse(ItemInHandLayerAdapter.shouldSuppressMissingArmRender(HOST.player, HumanoidArm.RIGHT));
    }

    /**
     * MinecraftMixin: a use that normal use consumed sends nothing for the extra left hand; and
     * SimpleChannelMixin skips sendToServer while the client has no connection.
     */
    @Test
    void aConsumedUseSendsNothingForTheExtraLeftHandAndNoConnectionSkipsSending() {
        // Cleared first so the empty-packet assertion covers only the use sequence below.
        JjaNetwork.CHANNEL.clearSentPackets();
        // beginUseItem opens the use; recording SUCCESS with true must answer true, recording PASS
        // with false must answer false, and after that the extra left-hand try must send nothing.
        MinecraftAdapter.beginUseItem();
        assertTrue(MinecraftAdapter.recordNormalUseConsumed(InteractionResult.SUCCESS, true));
        assertFalse(MinecraftAdapter.recordNormalUseConsumed(InteractionResult.PASS, false));
        MinecraftAdapter.tryUseTwinnedBodyExtraLeftHand(Minecraft.m_91087_());
        assertTrue(JjaNetwork.CHANNEL.getSentPackets().isEmpty());

        assertTrue(SimpleChannelAdapter.shouldSkipSendToServerWithoutConnection());
    }

    /**
     * A minimal concrete Particle at the origin of a new client level; m_7556_ returns null, and
     * oldX exposes the inherited f_107209_ so the test can read what the adapter wrote.
     */
    private static class PlainParticle extends Particle {
        PlainParticle() {
            super(new ClientLevel(Level.f_46428_), 0.0, 0.0, 0.0);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return null;
        }

        double oldX() {
            return f_107209_;
        }
    }

    /**
     * Declares a field named xo next to the inherited f_107209_; the test checks that the adapter
     * writes to this xo here.
     */
    private static final class ParticleWithOwnXo extends PlainParticle {
        double xo;
    }

    /** ParticleMixin: after a particle class with its own xo field, a particle of another class still gets its old position. */
    @Test
    void theOldPositionReachesAParticleOfAnotherClassAfterOneWithItsOwnField() {
        // The order is what the test checks: the class with its own xo goes first, and the plain
        // particle after it must still get 4.0 in f_107209_.
        ParticleWithOwnXo own = new ParticleWithOwnXo();
        ParticleAdapter.setOldPosition(own, new Vec3(1.0, 2.0, 3.0));
        assertEquals(1.0, own.xo);

        PlainParticle plain = new PlainParticle();
        ParticleAdapter.setOldPosition(plain, new Vec3(4.0, 5.0, 6.0));
        assertEquals(4.0, plain.oldX());
    }
}
