/*
 * Wraps a copy-spawning skill in a cursed-energy particle context and moves the copy's spawn
 * position to the height of the entity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class SkillDhruv3ProcedureAdapter
{
    private SkillDhruv3ProcedureAdapter()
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

    public static BlockPos resolveCopySpawnPos(final Entity entity, final BlockPos originalPos)
    {
        // A null entity or a null position leaves the original as it is. Otherwise X and Z come
        // from the original, and Y is the entity's height rounded down to a whole block by Mth;
        // for example, an entity at 64.7 gives 64.
        return entity == null || originalPos == null
            ? originalPos
            : BlockPos.m_274561_(
                originalPos.m_123341_(),
                Mth.m_14107_(entity.m_20186_()),
                originalPos.m_123343_());
    }
}
