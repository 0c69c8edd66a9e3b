/*
 * Solves the Higuruma overhead attack's targeted velocity and rewrites its stored impact
 * knockback, with no movement gating.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AttackOverheadHigurumaProcedureAdapter {
    private AttackOverheadHigurumaProcedureAdapter() {}

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }

    /**
     * Takes no entity, so the written value depends only on the key and value, through the shared
     * knockback rewrite.
     */
    public static double resolvePersistentDoubleWrite(String key, double value) {
        return AttackOverheadProcedureAdapterSupport.resolveImpactKnockback(key, value);
    }
}
