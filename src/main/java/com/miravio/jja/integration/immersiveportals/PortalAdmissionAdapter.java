/*
 * Provides hooks for Immersive Portals' admission and teleport callbacks that recognise this mod's
 * portals by tag. Hole portals refuse entities for which
 * CurtainViewerRules.isCompletePhysicalGifted is true. A teleport through any tagged portal that
 * has a stored owner is reported to ScaledDomainCoordinator.
 */
package com.miravio.jja.integration.immersiveportals;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;
import com.miravio.jja.jujutsu.barrier.de.ScaledDomainCoordinator;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

import qouteall.imm_ptl.core.portal.Portal;

public final class PortalAdmissionAdapter {
    private PortalAdmissionAdapter() {
    }

    public static boolean adjust(boolean original, Portal portal, Entity entity) {
        // An existing refusal is never overturned, and portals that are not hole portals keep the
        // original decision.
        if (!original || !JjaImmersivePortalsCompat.HOLE_PORTAL_TAG.equals(portal.portalTag)) {
            return original;
        }
        return !CurtainViewerRules.isCompletePhysicalGifted(entity);
    }

    private static boolean isSweep(Portal portal) {
        return JjaImmersivePortalsCompat.SWEEP_PORTAL_TAG.equals(portal.portalTag)
                || JjaImmersivePortalsCompat.SWEEP_REVERSE_PORTAL_TAG.equals(portal.portalTag);
    }

    /**
     * Counts as a scaled domain portal if it carries either sweep tag or the hole tag.
     */
    public static boolean isScaledDomainPortal(Portal portal) {
        return isSweep(portal) || JjaImmersivePortalsCompat.HOLE_PORTAL_TAG.equals(portal.portalTag);
    }

    public static void onTeleported(Portal portal, Entity entity) {
        if (!isScaledDomainPortal(portal)) {
            return;
        }
        // Tagged portals without a stored owner are skipped, so the coordinator only ever receives
        // a real owner UUID.
        if (portal.getPersistentData().m_128403_(JjaImmersivePortalsCompat.DOMAIN_OWNER_KEY)) {
            UUID ownerId = portal.getPersistentData().m_128342_(JjaImmersivePortalsCompat.DOMAIN_OWNER_KEY);
            ScaledDomainCoordinator.onPortalTeleported(ownerId, entity);
        }
    }
}
