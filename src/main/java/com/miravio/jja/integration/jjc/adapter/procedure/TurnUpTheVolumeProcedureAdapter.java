/*
 * Delegates particle context entry and exit to CursedEnergyParticles; the entity goes to enter
 * only, and this class keeps no state.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

public final class TurnUpTheVolumeProcedureAdapter {
    private TurnUpTheVolumeProcedureAdapter() {
    }

    public static void enterCEParticleContext(Entity entity) {
        CursedEnergyParticles.enter(entity);
    }

    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }
}
