/*
 * Passes the jackpot effect-tick procedure's cursed energy particle context entry and exit to
 * CursedEnergyParticles.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

/** Wraps JJC CE particles in this mod's particle context. */
public final class JackpotOnEffectActiveTickProcedureAdapter {

    private JackpotOnEffectActiveTickProcedureAdapter() {}

    public static void enterCEParticleContext(Entity entity) { CursedEnergyParticles.enter(entity); }

    /**
     * Exit takes no entity, unlike enter, so the context is closed without naming one.
     */
    public static void exitCEParticleContext() { CursedEnergyParticles.exit(); }
}
