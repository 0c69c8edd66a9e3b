/*
 * Wraps the ember insects procedure. enterCEParticleContext and exitCEParticleContext bracket a
 * section of it with the cursed energy particle context, so each enter needs a matching exit. The
 * targeting step and targeted velocity are scaled through player movement.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIEmberInsectsProcedureAdapter {
    private AIEmberInsectsProcedureAdapter() {}

    public static void enterCEParticleContext(Entity entity) {
        CursedEnergyParticles.enter(entity);
    }

    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }

    public static double scaleTargetingStep(Entity entity, double original) {
        return PlayerMovement.scaleMaxDistance(entity, original);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
