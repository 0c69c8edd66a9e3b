/*
 * Hooks for the on-death procedure that mostly delegate fame decisions to
 * JjcFameDeathAdapterSupport and SummonEnhancementRuntime. allowFameGainForDefeatedEntity filters
 * the gain-fame game rule read. syncSpecialGrades reads the upgrade-difficulty rule and hands it,
 * with the server level, to the support class. Two package-private boolean rules hold the plain
 * logic apart from any world objects.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementRuntime;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;

public final class WhenEntityDieProcedureAdapter {
    private WhenEntityDieProcedureAdapter() {
    }

    public static LivingEntity resolveFameTarget(Mob sourceMob) {
        return JjcFameDeathAdapterSupport.resolveFameTarget(sourceMob);
    }

    public static boolean allowFameWhenUntargeted() {
        return JjcFameDeathAdapterSupport.allowWhenUntargeted();
    }

    public static boolean shouldBlockSukunaFame(boolean originalBlockSukunaFame) {
        return JjcFameDeathAdapterSupport.shouldBlockSukuna(originalBlockSukunaFame);
    }

    public static int resolveOriginalFameStrength(Entity deadEntity, int currentStrengthAmplifier) {
        return SummonEnhancementRuntime.resolveOriginalStrengthAmplifier(deadEntity, currentStrengthAmplifier);
    }

    public static boolean allowFameGainForDefeatedEntity(
            boolean jujutsuGainFame,
            GameRules.Key<GameRules.BooleanValue> key,
            Entity deadEntity
    ) {
        // Only a true JUJUTSU_GAIN_FAME read for a dead Mob is reconsidered. For example, a false
        // value, any other rule key, or a dead player returns the value unchanged.
        if (!jujutsuGainFame || key != JujutsucraftModGameRules.JUJUTSU_GAIN_FAME || !(deadEntity instanceof Mob deadMob)) {
            return jujutsuGainFame;
        }
        return JjcFameDeathAdapterSupport.allowForDefeatedMob(jujutsuGainFame, deadMob);
    }

    public static List<Entity> appendResolvedFameTargetRecipient(Entity deadEntity, List<Entity> original) {
        return JjcFameDeathAdapterSupport.appendResolvedTarget(deadEntity, original);
    }

    public static void syncSpecialGrades(LevelAccessor world) {
        if (world instanceof ServerLevel serverLevel) {
            // Runs only on a ServerLevel; on any other LevelAccessor nothing is synced.
            double specialGradeUpgradeDifficulty = world.m_6106_().m_5470_()
                    .m_46215_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY);
            JjcFameDeathAdapterSupport.syncSpecialGrades(serverLevel, specialGradeUpgradeDifficulty);
        }
    }

    /**
     * Appends only a player not already listed. For example, (true, false) gives true, while
     * (true, true) gives false, which avoids a duplicate recipient.
     */
    static boolean shouldAppendResolvedFameTarget(boolean resolvedTargetIsPlayer, boolean resolvedTargetAlreadyRecipient) {
        return resolvedTargetIsPlayer && !resolvedTargetAlreadyRecipient;
    }

    /**
     * Fame is kept only when the rule allows it and the attacker was not a Megumi untamed summon.
     * For example, (true, true) gives false.
     */
    static boolean allowFameGainForDefeatedEntity(boolean jujutsuGainFame, boolean megumiUntamedSummonAttacker) {
        return jujutsuGainFame && !megumiUntamedSummonAttacker;
    }
}
