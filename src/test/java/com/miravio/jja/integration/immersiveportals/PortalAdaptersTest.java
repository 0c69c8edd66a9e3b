package com.miravio.jja.integration.immersiveportals;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.immersiveportals.client.PortalVisibilityAdapter;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;

/** The Immersive Portals adapters, called as PortalMixin and PortalRendererMixin do, on a client start. */
class PortalAdaptersTest {
    private static final JjaHostExample HOST = JjaHostExample.start(true);

    private static Portal portal(String tag) {
        Portal portal = new Portal(null, HOST.server.m_129783_());
        portal.portalTag = tag;
        return portal;
    }

    /** A complete Physical Gifted: the effect on, and no cursed energy to begin with. */
    private static void makeCompletePhysicalGifted(Player player) {
        player.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT), 200));
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(variables -> variables.PlayerCursePowerFormer = 0);
    }

    /**
     * PortalMixin: a domain-hole portal refuses a complete Physical Gifted (who cannot enter a
     * domain through it); everyone else, and every other portal, keeps Immersive Portals' answer.
     */
    @Test
    void domainHolePortalsRefuseACompletePhysicalGifted() {
        Portal hole = portal(JjaImmersivePortalsCompat.HOLE_PORTAL_TAG);
        Portal sweep = portal(JjaImmersivePortalsCompat.SWEEP_PORTAL_TAG);
        Portal foreign = portal(null);

        assertTrue(PortalAdmissionAdapter.adjust(true, hole, HOST.player));
        makeCompletePhysicalGifted(HOST.player);
        assertFalse(PortalAdmissionAdapter.adjust(true, hole, HOST.player));
        assertTrue(PortalAdmissionAdapter.adjust(true, sweep, HOST.player));
        assertTrue(PortalAdmissionAdapter.adjust(true, foreign, HOST.player));
        // Only narrows: a refused teleport stays refused.
        assertFalse(PortalAdmissionAdapter.adjust(false, foreign, HOST.player));

        // With cursed energy the player is no complete Physical Gifted.
        HOST.player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(variables -> variables.PlayerCursePowerFormer = 10);
        assertTrue(PortalAdmissionAdapter.adjust(true, hole, HOST.player));
        // A teleport through a portal without a domain owner changes nothing.
        PortalAdmissionAdapter.onTeleported(hole, HOST.player);
        assertFalse(HOST.player.getPersistentData().m_128441_("jja:domain_space"));
    }

    /**
     * PortalRendererMixin: the local complete Physical Gifted does not see the scaled-domain portals
     * (sweep, reverse sweep, hole); others and other portals render as Immersive Portals decides.
     */
    @Test
    void scaledDomainPortalsAreHiddenFromTheLocalCompletePhysicalGifted() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = null;
        assertFalse(PortalVisibilityAdapter.shouldSkip(false, portal(JjaImmersivePortalsCompat.SWEEP_PORTAL_TAG)));

        LocalPlayer local = new LocalPlayer(new ClientLevel(Level.f_46428_), new GameProfile(UUID.randomUUID(), "Local"));
        minecraft.f_91074_ = local;
        assertFalse(PortalVisibilityAdapter.shouldSkip(false, portal(JjaImmersivePortalsCompat.SWEEP_PORTAL_TAG)));

        makeCompletePhysicalGifted(local);
        assertTrue(PortalVisibilityAdapter.shouldSkip(false, portal(JjaImmersivePortalsCompat.SWEEP_PORTAL_TAG)));
        assertTrue(PortalVisibilityAdapter.shouldSkip(false, portal(JjaImmersivePortalsCompat.SWEEP_REVERSE_PORTAL_TAG)));
        assertTrue(PortalVisibilityAdapter.shouldSkip(false, portal(JjaImmersivePortalsCompat.HOLE_PORTAL_TAG)));
        assertFalse(PortalVisibilityAdapter.shouldSkip(false, portal("other:portal")));
        assertTrue(PortalVisibilityAdapter.shouldSkip(true, portal("other:portal")));
    }
}
