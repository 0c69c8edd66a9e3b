/*
 * Grants and checks an RCT efficiency bonus for players who own either of two curse techniques and
 * hold any of three base RCT advancements; cursed spirits never qualify. onAdvancementCompleted
 * reacts only to the RCT mastery advancements and two skill advancements. It then calls
 * awardOwnedEfficiencyAdvancements, which grants one advancement per owned technique.
 * hasEfficiencyEnhancement re-checks the same conditions, and the two scale methods halve CE cost
 * and fatigue ticks when it holds.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RctEfficiencyProgression {
    /**
     * This id and the two helper RCT ids each count as the base requirement and as a refresh
     * trigger.
     */
    public static final ResourceLocation UPSTREAM_MASTERY_REVERSE_CURSED_TECHNIQUE_ID = ResourceLocation.fromNamespaceAndPath(
            "jujutsucraft",
            "mastery_reverse_cursed_technique");
    public static final ResourceLocation CHOSO_RCT_EFFICIENCY_ENHANCEMENT_ID = ResourceLocation.fromNamespaceAndPath(
            "jja",
            "skill_choso_rct_efficiency_enhancement");
    public static final ResourceLocation ITADORI_RCT_EFFICIENCY_ENHANCEMENT_ID = ResourceLocation.fromNamespaceAndPath(
            "jja",
            "skill_itadori_rct_efficiency_enhancement");

    private static final int CHOSO_CT_ID = 10;
    private static final int ITADORI_CT_ID = 21;

    private RctEfficiencyProgression() {
    }

    public static void onAdvancementCompleted(ServerPlayer player, ResourceLocation advancementId) {
        if (player == null || advancementId == null || RctMath.isCursedSpirit(player)) {
            return;
        }

        if (!isRelevantRefreshAdvancement(advancementId)) {
            return;
        }

        awardOwnedEfficiencyAdvancements(player);
    }

    public static void awardOwnedEfficiencyAdvancements(ServerPlayer player) {
        if (player == null || RctMath.isCursedSpirit(player) || !hasBaseRctAdvancement(player)) {
            return;
        }

        // Both checks run independently, so a player owning both techniques gets both
        // advancements.
        if (hasOwnedEfficiencyTechnique(player, CHOSO_CT_ID)) {
            RctAdvancementHelper.award(player, CHOSO_RCT_EFFICIENCY_ENHANCEMENT_ID);
        }

        if (hasOwnedEfficiencyTechnique(player, ITADORI_CT_ID)) {
            RctAdvancementHelper.award(player, ITADORI_RCT_EFFICIENCY_ENHANCEMENT_ID);
        }
    }

    /**
     * Does not read the two awarded advancements; it derives the bonus from base RCT and technique
     * ownership on each call, so it holds even if no award was ever granted.
     */
    public static boolean hasEfficiencyEnhancement(ServerPlayer player) {
        if (player == null || RctMath.isCursedSpirit(player)) {
            return false;
        }

        return hasBaseRctAdvancement(player)
                && (hasOwnedEfficiencyTechnique(player, CHOSO_CT_ID) || hasOwnedEfficiencyTechnique(player, ITADORI_CT_ID));
    }

    public static double scaleActiveCeCost(ServerPlayer player, double cost) {
        // Example: a cost of 40.0 becomes 20.0 when enhanced.
        return hasEfficiencyEnhancement(player) ? cost * 0.5D : cost;
    }

    public static int scaleFatigueTicks(ServerPlayer player, int ticks) {
        return scaleFatigueTicks(hasEfficiencyEnhancement(player), ticks);
    }

    static int scaleFatigueTicks(boolean efficiencyEnhanced, int ticks) {
        // Negative input is treated as 0 and returned as 0 in both modes.
        int positiveTicks = Math.max(ticks, 0);
        if (!efficiencyEnhanced || positiveTicks == 0) {
            return positiveTicks;
        }

        // Rounds up and never drops below 1, so 5 becomes 3 and 1 stays 1.
        return Math.max(1, (int) Math.ceil(positiveTicks * 0.5D));
    }

    private static boolean isRctMasteryAdvancement(ResourceLocation advancementId) {
        return UPSTREAM_MASTERY_REVERSE_CURSED_TECHNIQUE_ID.equals(advancementId)
                || RctAdvancementHelper.RCT_1_ID.equals(advancementId)
                || RctAdvancementHelper.RCT_2_ID.equals(advancementId);
    }

    private static boolean isRelevantRefreshAdvancement(ResourceLocation advancementId) {
        return isRctMasteryAdvancement(advancementId)
                || ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_blood_manipulation").equals(advancementId)
                || ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_itadori").equals(advancementId);
    }

    private static boolean hasBaseRctAdvancement(ServerPlayer player) {
        return RctAdvancementHelper.hasAdvancement(player, RctAdvancementHelper.RCT_1_ID)
                || RctAdvancementHelper.hasAdvancement(player, RctAdvancementHelper.RCT_2_ID)
                || RctAdvancementHelper.hasAdvancement(player, UPSTREAM_MASTERY_REVERSE_CURSED_TECHNIQUE_ID);
    }

    private static boolean hasOwnedEfficiencyTechnique(ServerPlayer player, int techniqueId) {
        return JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(player, techniqueId);
    }
}
