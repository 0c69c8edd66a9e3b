/*
 * Runs on each active tick of the falling blossom emotion effect: records the tick for
 * progression, brackets particle spawning with an enter and exit pair, and lets the procedure skip
 * its infinity removal.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;
import com.miravio.jja.jujutsu.ce.fbe.FallingBlossomEmotionProgression;

import net.minecraft.world.entity.Entity;

public final class FallingBlossomEmotionOnEffectActiveTickProcedureAdapter {
    private FallingBlossomEmotionOnEffectActiveTickProcedureAdapter() {
    }

    /**
     * Always true, so the procedure's infinity removal step never runs.
     */
    public static boolean shouldSkipInfinityRemoval() {
        return true;
    }

    public static void onActiveTick(Entity entity) {
        FallingBlossomEmotionProgression.witness(entity);
    }

    /**
     * Must be matched by exitCEParticleContext once the particle code it covers has run.
     */
    public static void enterCEParticleContext(Entity entity) {
        CursedEnergyParticles.enter(entity);
    }

    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }
}
