/*
 * Opens and closes the cursed-energy particle context for the energy wave skill. The caster is
 * passed to CursedEnergyParticles.enter, and exit takes no entity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

public final class SkillEnergyWave2ProcedureAdapter
{
    private SkillEnergyWave2ProcedureAdapter()
    {
    }

    public static void enterCEParticleContext(final Entity entity)
    {
        CursedEnergyParticles.enter(entity);
    }

    public static void exitCEParticleContext()
    {
        CursedEnergyParticles.exit();
    }
}
