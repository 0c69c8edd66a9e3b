/*
 * Grants and applies the reverse cursed technique efficiency enhancement for players. A player
 * qualifies when they are not a cursed spirit, hold any of the three base RCT advancements, and
 * own technique 10 or 21. Qualifying halves active CE cost and fatigue ticks. Completing a
 * relevant advancement re-runs the award check, which grants a separate advancement for each owned
 * technique. The scaling checks technique ownership directly rather than those awarded
 * advancements.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RCTEfficiencyProgression {
    /**
     * Counts as a base RCT advancement alongside the helper's two RCT ids, both for triggering
     * refreshes and for qualifying.
     */
    public static final ResourceLocation JJC_MASTERY_REVERSE_CURSED_TECHNIQUE_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "mastery_reverse_cursed_technique");
    public static final ResourceLocation CHOSO_RCT_EFFICIENCY_ENHANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "skill_choso_rct_efficiency_enhancement");
    public static final ResourceLocation ITADORI_RCT_EFFICIENCY_ENHANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "skill_itadori_rct_efficiency_enhancement");

    /**
     * Technique ids passed to JjcPlayerStates.hasTechnique; each maps to exactly one enhancement
     * advancement below.
     */
    private static final int CHOSO_CT_ID = 10;
    private static final int ITADORI_CT_ID = 21;

    private RCTEfficiencyProgression() {
    }

    /**
     * Completing any other advancement is ignored, so unrelated progress does not repeatedly
     * re-award.
     */
    public static void onAdvancementCompleted(ServerPlayer player, ResourceLocation advancementId) {
        if (player == null || advancementId == null || RCTMath.isCursedSpirit(player)) {
            return;
        }
        if (!isRelevantRefreshAdvancement(advancementId)) {
            return;
        }

        awardOwnedEfficiencyAdvancements(player);
    }

    /**
     * Awarding is independent per technique, so a player owning both techniques receives both
     * advancements; nothing is granted without a base RCT advancement.
     */
    public static void awardOwnedEfficiencyAdvancements(ServerPlayer player) {
        if (player == null || RCTMath.isCursedSpirit(player)) {
            return;
        }
        if (!hasBaseRctAdvancement(player)) {
            return;
        }
        if (hasOwnedEfficiencyTechnique(player, CHOSO_CT_ID)) {
            RCTAdvancementHelper.award(player, CHOSO_RCT_EFFICIENCY_ENHANCEMENT_ID);
        }
        if (hasOwnedEfficiencyTechnique(player, ITADORI_CT_ID)) {
            RCTAdvancementHelper.award(player, ITADORI_RCT_EFFICIENCY_ENHANCEMENT_ID);
        }
    }

    /**
     * Recomputed on every call from advancements and owned techniques, with no cached state; a
     * null player yields false.
     */
    public static boolean hasEfficiencyEnhancement(ServerPlayer player) {
        return player != null
                && !RCTMath.isCursedSpirit(player)
                && hasBaseRctAdvancement(player)
                && (hasOwnedEfficiencyTechnique(player, CHOSO_CT_ID)
                || hasOwnedEfficiencyTechnique(player, ITADORI_CT_ID));
    }

    /**
     * Halves the cost only when enhanced, for example 10.0 becomes 5.0; otherwise the cost is
     * returned unchanged, including negative values.
     */
    public static double scaleActiveCECost(ServerPlayer player, double cost) {
        return hasEfficiencyEnhancement(player) ? cost * 0.5D : cost;
    }

    public static int scaleFatigueTicks(ServerPlayer player, int ticks) {
        return scaleFatigueTicks(hasEfficiencyEnhancement(player), ticks);
    }

    /**
     * Negative input is clamped to 0 first. When enhanced, the result is rounded up and kept at
     * least 1: 5 becomes ceil(2.5) = 3, and 1 becomes ceil(0.5) = 1. Zero stays 0 either way.
     */
    static int scaleFatigueTicks(boolean efficiencyEnhanced, int ticks) {
        int positiveTicks = Math.max(ticks, 0);
        if (!efficiencyEnhanced || positiveTicks == 0) {
            return positiveTicks;
        }
        return Math.max(1, (int) Math.ceil(positiveTicks * 0.5D));
    }

    private static boolean isRctMasteryAdvancement(ResourceLocation advancementId) {
        return JJC_MASTERY_REVERSE_CURSED_TECHNIQUE_ID.equals(advancementId)
                || RCTAdvancementHelper.RCT_1_ID.equals(advancementId)
                || RCTAdvancementHelper.RCT_2_ID.equals(advancementId);
    }

    /**
     * Besides mastery, gaining the blood manipulation or Itadori skill advancement can also make a
     * player newly eligible, so those ids trigger a refresh too.
     */
    private static boolean isRelevantRefreshAdvancement(ResourceLocation advancementId) {
        return isRctMasteryAdvancement(advancementId)
                || ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_blood_manipulation").equals(advancementId)
                || ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_itadori").equals(advancementId);
    }

    private static boolean hasBaseRctAdvancement(ServerPlayer player) {
        return RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_1_ID)
                || RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_2_ID)
                || RCTAdvancementHelper.hasAdvancement(player, JJC_MASTERY_REVERSE_CURSED_TECHNIQUE_ID);
    }

    private static boolean hasOwnedEfficiencyTechnique(ServerPlayer player, int techniqueId) {
        return JjcPlayerStates.hasTechnique(player, techniqueId);
    }
}
