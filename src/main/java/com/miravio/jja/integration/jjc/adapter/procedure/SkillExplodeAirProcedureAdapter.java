/*
 * Forwards the fast air-freeze setup for a world and an entity to
 * NaoyaProjectionFrameRuntime.completeFastAirFreezeSetup, so the skill's procedure finishes that
 * setup through the runtime.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.naoya.NaoyaProjectionFrameRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class SkillExplodeAirProcedureAdapter
{
    private SkillExplodeAirProcedureAdapter()
    {
    }

    public static void completeFastAirFreezeSetup(final LevelAccessor world, final Entity entity)
    {
        NaoyaProjectionFrameRuntime.completeFastAirFreezeSetup(world, entity);
    }
}
