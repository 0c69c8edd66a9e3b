/*
 * Brackets the Great Serpent summon with a cursed-energy particle context. enter ties the context
 * to the given entity, and exit takes no argument and closes whatever enter opened, so the calls
 * must come in enter-then-exit order.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class SummonGreatSerpentProcedureAdapter {
    private SummonGreatSerpentProcedureAdapter() {}

    public static void enterCEParticleContext(Entity entity) {
        CursedEnergyParticles.enter(entity);
    }

    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }
}
