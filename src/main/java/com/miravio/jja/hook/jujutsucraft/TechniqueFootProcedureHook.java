/*
 * Runs after a foot movement is applied and flags the target's velocity as changed through the
 * player mobility API.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;

public final class TechniqueFootProcedureHook {
    private TechniqueFootProcedureHook() {
    }

    public static void afterMovementApplied(Entity target) {
        JjaPlayerMobilityApi.markVelocityChanged(target);
    }
}
