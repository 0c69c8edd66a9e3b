/*
 * After the native procedure runs, this sets the entity's current skill in JjcTechniqueState to
 * 0.0.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;

public final class SkillRozetsuShikigami3ProcedureAdapter
{
    private SkillRozetsuShikigami3ProcedureAdapter()
    {
    }

    public static void afterNative(final Entity entity)
    {
        JjcTechniqueState.setCurrentSkill(entity, 0.0D);
    }
}
