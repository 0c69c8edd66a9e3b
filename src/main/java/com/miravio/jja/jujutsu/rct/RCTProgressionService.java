/*
 * Grants mastery advancements to server players whose advancements, settings and efficiency meet
 * each requirement. Each grant is checked independently on every refresh. A refresh also runs
 * after any advancement in the trigger set completes.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.talent.JjaTalentService;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class RCTProgressionService {
  /**
   * Efficiency thresholds: 0.75 for the second technique advancement, 0.5 for both brain
   * masteries, and 0.25 for auto mastery.
   */
  private static final double RCT_2_EFFICIENCY_THRESHOLD = 0.75;
  private static final double BRAIN_EFFICIENCY_THRESHOLD = 0.5;
  private static final double AUTO_RCT_EFFICIENCY_THRESHOLD = 0.25;
  private static final ResourceLocation SIX_EYES_ADVANCEMENT_ID =
      ResourceLocation.fromNamespaceAndPath("jujutsucraft", "advancement_six_eyes");

  /**
   * Completing any advancement in this set triggers a fresh check of all grants.
   */
  private static final Set<ResourceLocation> REFRESH_ADVANCEMENTS = Set.of(
      RCTAdvancementHelper.RCT_1_ID,
      RCTAdvancementHelper.RCT_2_ID,
      RCTEfficiencyProgression.JJC_MASTERY_REVERSE_CURSED_TECHNIQUE_ID,
      SIX_EYES_ADVANCEMENT_ID,
      RCTAdvancementHelper.MASTERY_RCT_OUTPUT_ID,
      RCTAdvancementHelper.MASTERY_RCT_BRAIN_DESTRUCTION_ID,
      RCTAdvancementHelper.MASTERY_RCT_BRAIN_REGENERATION_ID,
      RCTAdvancementHelper.MASTERY_RCT_AUTO_ID);

  private RCTProgressionService() {
  }

  public static void refresh(Entity entity) {
    // Entities that are not server players are ignored.
    if (entity instanceof ServerPlayer player) {
      boolean hasRct1 = RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_1_ID);
      boolean cursedSpirit = RCTMath.isCursedSpirit(player);
      // Output mastery requires the player not to be a cursed spirit, the first technique
      // advancement, the output setting and the talent.
      if (!cursedSpirit && hasRct1 && RCTSettings.outputEnabled() && JjaTalentService.hasRctOutput(player)) {
        RCTAdvancementHelper.award(player, RCTAdvancementHelper.MASTERY_RCT_OUTPUT_ID);
      }
      // This grant has no cursed-spirit check; it needs only the first advancement and an
      // efficiency of at least 0.75.
      if (hasRct1 && RCTPrerequisites.hasCtEfficiencyAtLeast(player, RCT_2_EFFICIENCY_THRESHOLD)) {
        RCTAdvancementHelper.award(player, RCTAdvancementHelper.RCT_2_ID);
      }
      // Computed once and shared by both brain mastery checks.
      boolean brainEfficiencyReached = RCTPrerequisites.hasCtEfficiencyAtLeast(player, BRAIN_EFFICIENCY_THRESHOLD);
      // Brain destruction mastery, unlike regeneration, does not require the first advancement.
      if (!cursedSpirit && RCTSettings.brainDestructionEnabled() && brainEfficiencyReached) {
        RCTAdvancementHelper.award(player, RCTAdvancementHelper.MASTERY_RCT_BRAIN_DESTRUCTION_ID);
      }
      if (!cursedSpirit && hasRct1 && RCTAdvancementHelper.isBrainRegenerationAdvancementEnabled()
          && brainEfficiencyReached) {
        RCTAdvancementHelper.award(player, RCTAdvancementHelper.MASTERY_RCT_BRAIN_REGENERATION_ID);
      }
      // Auto mastery, like the second advancement, skips the cursed-spirit check.
      if (hasRct1 && RCTSettings.autoEnabled()
          && RCTPrerequisites.hasCtEfficiencyAtLeast(player, AUTO_RCT_EFFICIENCY_THRESHOLD)) {
        RCTAdvancementHelper.award(player, RCTAdvancementHelper.MASTERY_RCT_AUTO_ID);
      }
    }
  }

  public static void onAdvancementCompleted(ServerPlayer player, ResourceLocation advancementId) {
    // A null player or an advancement outside the trigger set does nothing.
    if (player != null && isRefreshAdvancement(advancementId)) {
      refresh(player);
    }
  }

  static boolean isRefreshAdvancement(ResourceLocation advancementId) {
    // A null id is never a trigger.
    return advancementId != null && REFRESH_ADVANCEMENTS.contains(advancementId);
  }
}
