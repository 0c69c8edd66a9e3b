/*
 * Pure checks and arithmetic for shadow capture. A capture needs a root that is not the owner and
 * does not carry the owner, and the legacy test flags the opposite case. Release needs the top of
 * the body to cross surfaceY upward.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.UUID;

final class MegumiShadowCaptureRules {
    private MegumiShadowCaptureRules() {
    }

    static boolean shouldCapture(UUID rootId, UUID ownerId, boolean containsOwner) {
        return rootId != null && ownerId != null && !rootId.equals(ownerId) && !containsOwner;
    }

    static boolean isLegacyOwnerCapture(UUID rootId, UUID ownerId, boolean containsOwner) {
        return rootId != null && ownerId != null && (rootId.equals(ownerId) || containsOwner);
    }

    /**
     * Carries the offset from the slot centre over to the origin: origin 100, internal 1005,
     * centre 1000 gives 105.
     */
    static double mapCoordinate(double origin, double internal, double slotCenter) {
        return origin + internal - slotCenter;
    }

    static boolean crossedSurface(double previousMaxY, double currentMaxY, double surfaceY) {
        return previousMaxY <= surfaceY && currentMaxY > surfaceY;
    }

    static boolean canExit(boolean hasOwnedShadow, boolean bodyFits) {
        return hasOwnedShadow && bodyFits;
    }
}
