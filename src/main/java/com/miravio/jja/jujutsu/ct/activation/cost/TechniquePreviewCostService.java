package com.miravio.jja.jujutsu.ct.activation.cost;

import com.miravio.jja.jujutsu.ce.CEScalingConfig;
import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.world.jjc.JjcGameRules;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Computes the cursed energy cost shown for a technique before it starts. The raw cost carries
 * only the base and Star Rage; the full cost adds Sukuna, Six Eyes and technique efficiency.
 */
public final class TechniquePreviewCostService {
    private static final int BASIC_ATTACK_SELECT = 0;
    private static final int BASIC_KNOCKBACK_SELECT = 1;
    private static final int BASIC_BARRAGE_SELECT = 2;
    private static final double SUKUNA_MULTIPLIER = 0.5D;
    private static final double MAX_EFFICIENCY_REDUCTION = 0.5D;

    private TechniquePreviewCostService() {
    }

    /**
     * Parameters by position: base cost, passive, special (non-ordinary) selection, caster grade
     * (-1 unknown), Sukuna, Six Eyes, Six Eyes amplifier (-1 absent), technique use so far,
     * upgrade difficulty, explicitly free, efficiency scaling enabled.
     */
    public static double resolveTechniqueCost(double baseCost, boolean passive, boolean specialSelection, int casterGrade,
            boolean hasSukuna, boolean hasSixEyes, int sixEyesAmplifier, double techniqueUsed, int upgradeDifficulty,
            boolean explicitlyFree, boolean efficiencyScalingEnabled) {
        if (explicitlyFree) {
            return 0.0D;
        }
        double cost = Math.max(0.0D, baseCost);
        if (hasSukuna) {
            cost *= SUKUNA_MULTIPLIER;
        }
        if (hasSixEyes) {
            // Amplifier 0 halves the cost, each further level divides it more: 1 / (2 + amp).
            cost /= 2.0D + Math.max(0, sixEyesAmplifier);
        }
        if (efficiencyScalingEnabled && !specialSelection && !passive) {
            double progress = TechniqueEfficiencyProgression.resolveCtEfficiencyProgress(techniqueUsed, upgradeDifficulty);
            cost *= 1.0D - MAX_EFFICIENCY_REDUCTION * progress;
        }
        return cost;
    }

    /**
     * Star Rage adds a quarter of the base per amplifier level (amplifier 0 adds 25%).
     */
    public static double resolveRawTechniqueCost(double baseCost, boolean passive, boolean appliesStarRage,
            int starRageAmplifier, boolean explicitlyFree) {
        if (explicitlyFree) {
            return 0.0D;
        }
        double cost = Math.max(0.0D, baseCost);
        if (appliesStarRage && starRageAmplifier >= 0) {
            cost *= 1.0D + 0.25D * (starRageAmplifier + 1);
        }
        return cost;
    }

    public static double resolveDisplayedCost(ServerPlayer player, JjcPlayerState playerVariables, double baseCost) {
        return resolveDisplayedCost(player, playerVariables, baseCost,
                playerVariables == null ? -1 : (int) Math.round(playerVariables.PlayerSelectCurseTechnique));
    }

    public static double resolveDisplayedCost(ServerPlayer player, JjcPlayerState playerVariables, double baseCost,
            int selectedTechnique) {
        return resolveDisplayedCost(player, playerVariables, baseCost, selectedTechnique, false);
    }

    public static double resolveDisplayedCost(ServerPlayer player, JjcPlayerState playerVariables, double baseCost,
            int selectedTechnique, boolean freeBasicPhysicalAttack) {
        if (player == null || playerVariables == null) {
            return baseCost;
        }
        double raw = resolveRawDisplayedCost(player, playerVariables, baseCost, selectedTechnique);
        boolean free = freeBasicPhysicalAttack && isBasicPhysicalAttackSelection(selectedTechnique);
        MobEffectInstance sixEyes = player.m_21124_(JjcEffects.get(JjcEffect.SIX_EYES));
        return resolveTechniqueCost(raw, playerVariables.PassiveTechnique, selectedTechnique >= 20, -1,
                EffectiveSukunaService.isEffectiveSukuna(player), sixEyes != null,
                sixEyes == null ? -1 : sixEyes.m_19564_(), TechniqueEfficiencyProgression.getCtUsed(player),
                JjcGameRules.upgradeDifficulty(player.m_9236_()), free, CEScalingConfig.isCEEfficiencyScalingEnabled());
    }

    public static double resolveRawDisplayedCost(ServerPlayer player, @Nullable JjcPlayerState playerVariables,
            double baseCost, int selectedTechnique) {
        if (player == null || playerVariables == null) {
            return baseCost;
        }
        MobEffectInstance starRage = player.m_21124_(JjcEffects.get(JjcEffect.STAR_RAGE));
        boolean appliesStarRage = starRage != null && playerVariables.PhysicalAttack
                && (!player.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))
                || player.getPersistentData().m_128471_("Failed"));
        return resolveRawTechniqueCost(baseCost, playerVariables.PassiveTechnique, appliesStarRage,
                starRage == null ? -1 : starRage.m_19564_(), false);
    }

    public static boolean isBasicPhysicalAttackSelection(int selectTechniqueId) {
        return selectTechniqueId == BASIC_ATTACK_SELECT
                || selectTechniqueId == BASIC_KNOCKBACK_SELECT
                || selectTechniqueId == BASIC_BARRAGE_SELECT;
    }

    /**
     * A technique cast with both hands free of the casting flags costs nothing only when neither
     * hand is casting it.
     */
    public static boolean isExplicitlyFreeTechnique(boolean mainHandCasting, boolean offHandCasting) {
        return !mainHandCasting && !offHandCasting;
    }
}
