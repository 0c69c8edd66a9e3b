/*
 * Called after the native summon, this passes the world, the summon coordinates and the entity to
 * RozetsuSummonControl.handleNormalSummon. The coordinates are forwarded exactly as the native
 * procedure supplied them.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSummonControl;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class SkillRozetsuShikigami1ProcedureAdapter
{
    private SkillRozetsuShikigami1ProcedureAdapter()
    {
    }

    public static void afterNativeSummon(final LevelAccessor world,
                                         final double x,
                                         final double y,
                                         final double z,
                                         final Entity entity)
    {
        RozetsuSummonControl.handleNormalSummon(world, x, y, z, entity);
    }
}
