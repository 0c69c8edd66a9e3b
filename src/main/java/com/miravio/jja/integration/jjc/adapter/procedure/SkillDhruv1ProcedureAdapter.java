/*
 * Called after the native summon, this hands the world and the entity to
 * DhruvSummonService.handleMouseSummon and adds nothing else.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.dhruv.DhruvSummonService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class SkillDhruv1ProcedureAdapter
{
    private SkillDhruv1ProcedureAdapter()
    {
    }

    public static void afterNativeSummon(final LevelAccessor world, final Entity entity)
    {
        DhruvSummonService.handleMouseSummon(world, entity);
    }
}
