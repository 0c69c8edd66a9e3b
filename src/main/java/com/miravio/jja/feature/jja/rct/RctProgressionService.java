/*
 * Grants reverse cursed technique mastery advancements to server players once their conditions
 * hold. Each grant is checked on its own against technique efficiency thresholds, config toggles
 * and whether the player has RCT_1. refresh can be called directly, and onAdvancementCompleted
 * calls it again whenever one of the listed advancements completes.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.config.JjaCommonConfig;
import com.miravio.jja.feature.jja.talent.JjaTalentApi;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class RctProgressionService {
    private static final double RCT_2_EFFICIENCY_THRESHOLD = 0.75D;
    private static final double BRAIN_EFFICIENCY_THRESHOLD = 0.50D;
    private static final double AUTO_RCT_EFFICIENCY_THRESHOLD = 0.25D;
    private static final ResourceLocation SIX_EYES_ADVANCEMENT_ID =
        ResourceLocation.fromNamespaceAndPath("jujutsucraft", "advancement_six_eyes");
    /**
     * Only completions of these ids trigger a refresh.
     */
    private static final Set<ResourceLocation> REFRESH_ADVANCEMENTS = Set.of(
        RctAdvancementHelper.RCT_1_ID,
        RctAdvancementHelper.RCT_2_ID,
        RctEfficiencyProgression.UPSTREAM_MASTERY_REVERSE_CURSED_TECHNIQUE_ID,
        SIX_EYES_ADVANCEMENT_ID,
        RctAdvancementHelper.MASTERY_RCT_OUTPUT_ID,
        RctAdvancementHelper.MASTERY_RCT_BRAIN_DESTRUCTION_ID,
        RctAdvancementHelper.MASTERY_RCT_BRAIN_REGENERATION_ID,
        RctAdvancementHelper.MASTERY_RCT_AUTO_ID
    );

    private RctProgressionService() {
    }

    public static void refresh(Entity entity) {
        // Entities that are not server players are ignored.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        boolean hasRct1 = RctAdvancementHelper.hasAdvancement(player, RctAdvancementHelper.RCT_1_ID);
        boolean cursedSpirit = RctMath.isCursedSpirit(player);

        if (!cursedSpirit
            && hasRct1
            && JjaCommonConfig.RCT_OUTPUT_ENABLED.get()
            && JjaTalentApi.hasRctOutput(player)) {
            RctAdvancementHelper.award(player, RctAdvancementHelper.MASTERY_RCT_OUTPUT_ID);
        }

        // Cursed spirits are not excluded here or from the auto grant, unlike the output and brain
        // grants.
        if (hasRct1 && JjaPlayerProgressionApi.hasCtEfficiencyAtLeast(player, RCT_2_EFFICIENCY_THRESHOLD)) {
            RctAdvancementHelper.award(player, RctAdvancementHelper.RCT_2_ID);
        }

        // Computed once because both brain grants need it; brain destruction does not require
        // RCT_1. For example, efficiency 0.6 meets the brain (0.5) and auto (0.25) thresholds but
        // not RCT_2 (0.75).
        boolean brainEfficiencyReached = JjaPlayerProgressionApi.hasCtEfficiencyAtLeast(
            player,
            BRAIN_EFFICIENCY_THRESHOLD
        );
        if (!cursedSpirit
            && JjaCommonConfig.BRAIN_DESTRUCTION_ENABLED.get()
            && brainEfficiencyReached) {
            RctAdvancementHelper.award(player, RctAdvancementHelper.MASTERY_RCT_BRAIN_DESTRUCTION_ID);
        }

        if (!cursedSpirit
            && hasRct1
            && RctAdvancementHelper.isBrainRegenerationAdvancementEnabled()
            && brainEfficiencyReached) {
            RctAdvancementHelper.award(player, RctAdvancementHelper.MASTERY_RCT_BRAIN_REGENERATION_ID);
        }

        if (hasRct1
            && JjaCommonConfig.AUTO_RCT_ENABLED.get()
            && JjaPlayerProgressionApi.hasCtEfficiencyAtLeast(player, AUTO_RCT_EFFICIENCY_THRESHOLD)) {
            RctAdvancementHelper.award(player, RctAdvancementHelper.MASTERY_RCT_AUTO_ID);
        }
    }

    public static void onAdvancementCompleted(
        ServerPlayer player,
        ResourceLocation advancementId
    ) {
        if (player == null || !isRefreshAdvancement(advancementId)) {
            return;
        }

        refresh(player);
    }

    /**
     * A null id returns false instead of being looked up.
     */
    static boolean isRefreshAdvancement(ResourceLocation advancementId) {
        return advancementId != null && REFRESH_ADVANCEMENTS.contains(advancementId);
    }
}
