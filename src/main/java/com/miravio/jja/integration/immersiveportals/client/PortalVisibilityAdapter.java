/*
 * Returns true when the incoming result already skips the portal, or when the player read from
 * Minecraft.m_91087_().f_91074_ is non-null, CurtainViewerRules.isCompletePhysicalGifted accepts
 * that player and PortalAdmissionAdapter.isScaledDomainPortal accepts the portal.
 */
package com.miravio.jja.integration.immersiveportals.client;

import com.miravio.jja.integration.immersiveportals.PortalAdmissionAdapter;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import qouteall.imm_ptl.core.portal.Portal;

public final class PortalVisibilityAdapter {
    private PortalVisibilityAdapter() {
    }

    public static boolean shouldSkip(boolean original, Portal portal) {
        Player player = Minecraft.m_91087_().f_91074_;
        return original || (player != null && CurtainViewerRules.isCompletePhysicalGifted(player)
                && PortalAdmissionAdapter.isScaledDomainPortal(portal));
    }
}
