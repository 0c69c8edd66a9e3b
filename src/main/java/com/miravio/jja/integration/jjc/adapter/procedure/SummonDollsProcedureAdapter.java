/*
 * Prepares a summoned doll entity's enhancement under one fixed skill number.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class SummonDollsProcedureAdapter {
    /**
     * Skill identifier handed to prepareForSkill on every call; changing it changes which skill's
     * enhancement the doll is prepared for.
     */
    private static final int YAGA_DOLL_SUMMON_SKILL = 3305;

    private SummonDollsProcedureAdapter() {}

    public static void prepareNonPlayerSummonEnhancement(Entity dollEntity) {
        SummonEnhancements.prepareForSkill(dollEntity, YAGA_DOLL_SUMMON_SKILL);
    }
}
