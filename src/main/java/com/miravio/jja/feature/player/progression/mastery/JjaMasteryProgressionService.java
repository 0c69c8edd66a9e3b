/*
 * Converts a player's accumulated physical and technique usage counts into a mastery level and a
 * damage strength bonus, and keeps the stored PlayerLevel in step with them. Usage counts go
 * through the config's effective-value conversion. They are then interpolated along a threshold
 * table scaled by the jujutsu upgrade difficulty game rule. The larger of the physical and
 * technique levels is floored, capped by the managed grade level and raised to any Kenjaku body
 * floor. Setting physical usage triggers a level refresh, curse power refresh and domain expansion
 * award, while adding to it only syncs state.
 */
package com.miravio.jja.feature.player.progression.mastery;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.config.JjaMasteryProgressionConfig;
import com.miravio.jja.feature.jja.domain.de.DomainExpansionProgression;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.player.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class JjaMasteryProgressionService {
    private static final int DEFAULT_JUJUTSU_UPGRADE_DIFFICULTY = 1;
    private static final double MAX_LEVEL = 30.0D;
    /**
     * Share of a technique usage gain that is credited to physical usage, e.g. a gain of 10
     * becomes 4.
     */
    private static final double PHYSICAL_USAGE_DELTA_RATIO = 0.40D;
    /**
     * Paired with MASTERY_LEVELS by index, so both arrays must keep the same length. Thresholds
     * must rise strictly because each segment divides by the gap between neighbours.
     */
    private static final double[] MASTERY_THRESHOLDS = {
            0.0D,
            50.0D,
            200.0D,
            500.0D,
            1000.0D,
            1750.0D,
            2750.0D,
            4000.0D,
            8000.0D,
            12000.0D,
            16000.0D,
            20000.0D,
            24000.0D
    };
    private static final double[] MASTERY_LEVELS = {
            1.0D,
            2.0D,
            4.0D,
            7.0D,
            9.0D,
            11.0D,
            13.0D,
            20.0D,
            22.0D,
            24.0D,
            26.0D,
            28.0D,
            30.0D
    };

    private JjaMasteryProgressionService() {
    }

    public static double getPhysicalUsedNumber(@Nullable Entity entity) {
        return entity == null ? 0.0D : JjaPlayerStateApi.getPhysicalUsedNumber(entity);
    }

    /**
     * Refreshes level and derived values only when the stored value was actually written.
     */
    public static boolean setPhysicalUsedNumber(ServerPlayer player, double value) {
        if (!JjaPlayerStateApi.setPhysicalUsedNumber(player, value)) {
            return false;
        }
        JjaPlayerStateApi.sync(player);
        refreshAfterMasteryChanged(player);
        return true;
    }

    /**
     * Accepts only server players and positive amounts. Unlike setPhysicalUsedNumber it syncs
     * without calling refreshAfterMasteryChanged, so the stored level is not updated here.
     */
    public static boolean addPhysicalUsedNumber(@Nullable Entity entity, double amount) {
        if (!(entity instanceof ServerPlayer player) || amount <= 0.0D) {
            return false;
        }
        if (!JjaPlayerStateApi.addPhysicalUsedNumber(player, amount)) {
            return false;
        }
        JjaPlayerStateApi.sync(player);
        return true;
    }

    public static double getTechniqueUsedNumber(@Nullable Entity entity) {
        // Negative stored counts read as 0, and so does a missing variables object.
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        return variables == null ? 0.0D : Math.max(0.0D, variables.PlayerTechniqueUsedNumber);
    }

    /**
     * Only growth counts as usage, so a counter that was reset or lowered yields 0 rather than a
     * negative delta.
     */
    public static double resolveUsageDelta(double currentValue, double nextValue) {
        return Math.max(0.0D, nextValue - currentValue);
    }

    public static double toPhysicalUsageDelta(double techniqueUsageDelta) {
        return Math.max(0.0D, techniqueUsageDelta) * PHYSICAL_USAGE_DELTA_RATIO;
    }

    public static boolean shouldRouteTechniqueUseToPhysical(@Nullable Entity entity, @Nullable JujutsucraftModVariables.PlayerVariables playerVariables) {
        return entity != null
                && playerVariables != null
                && playerVariables.PhysicalAttack;
    }

    /**
     * The "attack" persistent-data check on the source decides first. Without it, the owner's
     * PhysicalAttack flag decides.
     */
    public static boolean isPhysicalTechniqueDamage(@Nullable Entity source, @Nullable JujutsucraftModVariables.PlayerVariables ownerVariables) {
        if (source != null && source.getPersistentData().m_128471_("attack")) {
            return true;
        }
        return shouldRouteTechniqueUseToPhysical(source, ownerVariables);
    }

    /**
     * floorMod keeps the remainder in 0..99 for negative ids too, so 4201 and -99 both give 1 and
     * match.
     */
    public static boolean isBasicPhysicalAttackSkill(int skillId) {
        int select = Math.floorMod(skillId, 100);
        return select == 0 || select == 1 || select == 2;
    }

    public static boolean isPhysicalTechniqueSkill(int skillId) {
        return isBasicPhysicalAttackSkill(skillId) || isCombatPhysicalTechniqueSkill(skillId);
    }

    public static boolean isCombatPhysicalTechniqueSkill(int skillId) {
        return skillId >= 4203 && skillId <= 4206;
    }

    public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber) {
        return resolvePlayerLevel(physicalUsedNumber, techniqueUsedNumber, DEFAULT_JUJUTSU_UPGRADE_DIFFICULTY);
    }

    /**
     * Takes the larger of the two mastery levels and floors it, e.g. physical 7.4 and technique
     * 11.9 give 11.
     */
    public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber, int jujutsuUpgradeDifficulty) {
        return Math.floor(Math.max(
                resolvePhysicalMasteryLevel(physicalUsedNumber, jujutsuUpgradeDifficulty),
                resolveTechniqueMasteryLevel(techniqueUsedNumber, jujutsuUpgradeDifficulty)));
    }

    /**
     * A double third argument is a grade cap and uses the default difficulty of 1. An int third
     * argument selects the difficulty overload instead.
     */
    public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber, double gradeCapLevel) {
        return Math.min(resolvePlayerLevel(physicalUsedNumber, techniqueUsedNumber), normalizeIntegerLevel(gradeCapLevel));
    }

    public static double resolvePlayerLevel(double physicalUsedNumber, double techniqueUsedNumber, double gradeCapLevel, int jujutsuUpgradeDifficulty) {
        return Math.min(
                resolvePlayerLevel(physicalUsedNumber, techniqueUsedNumber, jujutsuUpgradeDifficulty),
                normalizeIntegerLevel(gradeCapLevel));
    }

    public static double resolvePhysicalMasteryLevel(double physicalUsedNumber, double jujutsuUpgradeDifficulty) {
        return resolveUsageMasteryLevel(
                JjaMasteryProgressionConfig.toEffectivePhysicalUsedNumber(physicalUsedNumber),
                jujutsuUpgradeDifficulty);
    }

    public static double resolveTechniqueMasteryLevel(double techniqueUsedNumber, double jujutsuUpgradeDifficulty) {
        return resolveUsageMasteryLevel(
                JjaMasteryProgressionConfig.toEffectiveTechniqueUsedNumber(techniqueUsedNumber),
                jujutsuUpgradeDifficulty);
    }

    /**
     * A difficulty of zero or less skips the table and grants MAX_LEVEL.
     */
    public static double resolveUsageMasteryLevel(double effectiveUsedNumber, double jujutsuUpgradeDifficulty) {
        if (jujutsuUpgradeDifficulty <= 0.0D) {
            return MAX_LEVEL;
        }

        double mastery = Math.max(0.0D, effectiveUsedNumber);
        // Finds the first segment whose scaled upper threshold covers the usage and interpolates
        // linearly inside it. With difficulty 1 and usage 100, the segment is 50 to 200 with
        // levels 2 to 4, so progress is 50/150 and the level is about 2.67. With difficulty 2 the
        // same usage lies in 0 to 100 and gives level 2.
        for (int i = 1; i < MASTERY_THRESHOLDS.length; i++) {
            double lowerThreshold = MASTERY_THRESHOLDS[i - 1] * jujutsuUpgradeDifficulty;
            double upperThreshold = MASTERY_THRESHOLDS[i] * jujutsuUpgradeDifficulty;
            if (mastery <= upperThreshold) {
                double lowerLevel = MASTERY_LEVELS[i - 1];
                double upperLevel = MASTERY_LEVELS[i];
                double progress = (mastery - lowerThreshold) / (upperThreshold - lowerThreshold);
                return clampLevel(lowerLevel + (upperLevel - lowerLevel) * progress);
            }
        }

        // Reached once usage exceeds the last threshold times the difficulty, 24000 at difficulty
        // 1.
        return MAX_LEVEL;
    }

    public static double resolvePhysicalMasteryStrengthBonus(double physicalUsedNumber) {
        return resolvePhysicalMasteryStrengthBonus(physicalUsedNumber, 1.0D);
    }

    public static double resolvePhysicalMasteryStrengthBonus(double physicalUsedNumber, double jujutsuUpgradeDifficulty) {
        return resolveMasteryStrengthBonus(resolvePhysicalMasteryLevel(physicalUsedNumber, jujutsuUpgradeDifficulty));
    }

    public static double resolveTechniqueMasteryStrengthBonus(double techniqueUsedNumber) {
        return resolveTechniqueMasteryStrengthBonus(techniqueUsedNumber, 1.0D);
    }

    public static double resolveTechniqueMasteryStrengthBonus(double techniqueUsedNumber, double jujutsuUpgradeDifficulty) {
        return resolveMasteryStrengthBonus(resolveTechniqueMasteryLevel(techniqueUsedNumber, jujutsuUpgradeDifficulty));
    }

    /**
     * Order matters here. PlayerLevel is recomputed first, and only then are curse power and
     * domain expansion awards refreshed.
     */
    public static void refreshAfterMasteryChanged(@Nullable Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
        if (variables == null) {
            return;
        }

        refreshPlayerLevel(player, variables);
        JjaCurseEnergyApi.refreshPlayerCursePowerFormer(player);
        DomainExpansionProgression.awardFromTechniqueUsage(player);
    }

    /**
     * Writes PlayerLevel only on the given variables object and reports whether it changed.
     * Syncing is left to the caller.
     */
    public static boolean refreshPlayerLevel(ServerPlayer player, JujutsucraftModVariables.PlayerVariables variables) {
        double level = resolvePlayerLevelTarget(player, variables);
        if (Double.compare(variables.PlayerLevel, level) == 0) {
            return false;
        }
        variables.PlayerLevel = level;
        return true;
    }

    public static double resolvePlayerLevelTarget(ServerPlayer player, JujutsucraftModVariables.PlayerVariables variables) {
        double gradeCapLevel = SorcererGradeAdvancementHelper.resolveManagedPlayerLevel(player);
        // With usage scaling disabled, the grade cap alone sets the level. Otherwise mastery is
        // capped by it, e.g. mastery 11 and cap 9 give 9.
        double targetLevel = !JjaMasteryProgressionConfig.isUsageMasteryScalingEnabled()
                ? normalizeIntegerLevel(gradeCapLevel)
                : resolvePlayerLevel(
                        getPhysicalUsedNumber(player),
                        variables.PlayerTechniqueUsedNumber,
                        gradeCapLevel,
                        resolveJujutsuUpgradeDifficulty(player));
        // The Kenjaku body level acts as a floor over the result, so a body level of 13 lifts a
        // target of 9 to 13.
        return Math.max(targetLevel, resolveKenjakuBodyLevelFloor(player));
    }

    /**
     * Returns NaN rather than 0 when no mastery bonus applies, which covers a missing owner or
     * variables, disabled scaling and summon-scaled sources. Callers must test with Double.isNaN,
     * since NaN fails every comparison.
     */
    public static double resolveMasteryStrengthBonusFor(@Nullable Entity source, @Nullable Player owner, @Nullable JujutsucraftModVariables.PlayerVariables ownerVariables) {
        if (owner == null
                || ownerVariables == null
                || !JjaMasteryProgressionConfig.isUsageMasteryScalingEnabled()
                || isSummonLevelScaledDamageSource(source)) {
            return Double.NaN;
        }

        double technique = Math.max(0.0D, ownerVariables.PlayerTechniqueUsedNumber);
        double physical = getPhysicalUsedNumber(owner);
        int jujutsuUpgradeDifficulty = resolveJujutsuUpgradeDifficulty(owner);
        return isPhysicalTechniqueDamage(source, ownerVariables)
                ? resolvePhysicalMasteryStrengthBonus(physical, jujutsuUpgradeDifficulty)
                : resolveTechniqueMasteryStrengthBonus(technique, jujutsuUpgradeDifficulty);
    }

    /**
     * Keeps levels within 1..30.
     */
    private static double clampLevel(double level) {
        return Math.max(1.0D, Math.min(level, MAX_LEVEL));
    }

    /**
     * Level 1 gives no bonus and level 30 gives 29.
     */
    private static double resolveMasteryStrengthBonus(double level) {
        return Math.max(0.0D, clampLevel(level) - 1.0D);
    }

    /**
     * Non-finite input falls back to 1. Otherwise the value is clamped, then floored, so 12.7
     * gives 12, 45 gives 30 and 0 gives 1.
     */
    private static double normalizeIntegerLevel(double level) {
        if (!Double.isFinite(level)) {
            return 1.0D;
        }
        return Math.floor(clampLevel(level));
    }

    private static double resolveKenjakuBodyLevelFloor(ServerPlayer player) {
        JjaPlayerStateApi.KenjakuBodyEntry body = JjaPlayerStateApi.getKenjakuCurrentBody(player);
        return body == null ? 1.0D : normalizeIntegerLevel(body.playerLevel());
    }

    private static int resolveJujutsuUpgradeDifficulty(Entity entity) {
        // A null entity yields difficulty 0, which resolveUsageMasteryLevel turns into MAX_LEVEL.
        return entity == null
                ? 0
                : entity.m_9236_().m_46469_().m_46215_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY);
    }

    private static boolean isSummonLevelScaledDamageSource(@Nullable Entity source) {
        if (source == null) {
            return false;
        }
        // Since && binds tighter than ||, a source counts if its "Shikigami" check passes. It also
        // counts if it has both a non-zero "friend_num_worker" and a non-empty "OWNER_UUID".
        return source.getPersistentData().m_128471_("Shikigami")
                || source.getPersistentData().m_128459_("friend_num_worker") != 0.0D
                && !source.getPersistentData().m_128461_("OWNER_UUID").isEmpty();
    }

}
