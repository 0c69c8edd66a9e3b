/*
 * Hooks the white energy ball procedure into the Ishigori JJC hooks. Particle ids are resolved per
 * entity and key, and block destruction is switched off for reversed output projectiles. Targeted
 * velocity goes through player movement.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIEnergyBallWhiteProcedureAdapter {
    private AIEnergyBallWhiteProcedureAdapter() {}

    public static String resolveParticleId(Entity entity, String key, String original) {
        return IshigoriJjcHooks.resolveEnergyBallParticle(entity, key, original);
    }

    public static boolean shouldDestroyBlocks(Entity entity) {
        // The result is negated: true lets blocks be destroyed, so a reversed output projectile
        // returns false.
        return !IshigoriJjcHooks.isReversedOutputProjectile(entity);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
