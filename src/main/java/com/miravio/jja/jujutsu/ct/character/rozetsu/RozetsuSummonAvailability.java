/*
 * Availability record whose constructor clamps the normal count at zero, so -3 becomes 0.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

record RozetsuSummonAvailability(int normalAvailableCount, boolean vesselAvailable) {
    RozetsuSummonAvailability {
        normalAvailableCount = Math.max(normalAvailableCount, 0);
    }
}
