/*
 * Hooks a targeted movement and damage procedure. Particle spawning is bracketed by
 * enterCEParticleContext and exitCEParticleContext. PlayerMovement reshapes the step distance and
 * the velocity toward the target. Physical damage runs inside a scope opened for the entity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.BasicPhysicalEmission;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class GaragaraProcedureAdapter {
    private GaragaraProcedureAdapter() {
    }

    public static void enterCEParticleContext(Entity entity) {
        CursedEnergyParticles.enter(entity);
    }

    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }

    /**
     * Replaces the procedure's step length with PlayerMovement's maximum distance scaled for this
     * entity.
     */
    public static double scaleTargetingStep(Entity entity, double originalDistance) {
        return PlayerMovement.scaleMaxDistance(entity, originalDistance);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }

    /**
     * The returned scope is held by the caller while the damage it covers is dealt.
     */
    public static DamageExecutionContext.Scope enterPhysicalDamageEmission(Entity entity) {
        return BasicPhysicalEmission.enter(entity);
    }
}
