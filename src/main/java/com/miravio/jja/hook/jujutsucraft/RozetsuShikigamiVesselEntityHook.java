/*
 * Forwards the walk-moving flag and the limb swing amount for the first Rozetsu vessel entity to
 * RozetsuVesselAnimationService, passing the original values through so the service can keep or
 * suppress them.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.rozetsu.RozetsuVesselAnimationService;

import net.minecraft.world.entity.Entity;

public final class RozetsuShikigamiVesselEntityHook {
    private RozetsuShikigamiVesselEntityHook() {
    }

    public static boolean resolveWalkMoving(Entity entity, boolean originalMoving) {
        return RozetsuVesselAnimationService.resolveWalkMoving(entity, originalMoving);
    }

    public static float resolveWalkLimbSwingAmount(Entity entity, float originalAmount) {
        return RozetsuVesselAnimationService.resolveWalkLimbSwingAmount(entity, originalAmount);
    }
}
