/*
 * Runs after a fist-meteor movement is applied and marks the target's velocity as changed through
 * the player mobility API.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;

public final class TechniqueFistMeteorProcedureHook {
    private TechniqueFistMeteorProcedureHook() {
    }

    public static void afterMovementApplied(Entity target) {
        JjaPlayerMobilityApi.markVelocityChanged(target);
    }
}
