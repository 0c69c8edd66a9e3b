/*
 * Awards the Hollow Wicker Basket mastery advancement to nearby server players who witness a
 * source entity. A null source does nothing; otherwise each nearby player found by the witness
 * service is passed to the award check.
 */
package com.miravio.jja.jujutsu.barrier.hwb;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.WitnessMasteryEligibility;
import com.miravio.jja.jujutsu.progression.witness.NearbyPlayerWitnessService;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class HollowWickerBasketProgression {
  public static final ResourceLocation MASTERY_ID =
      ResourceLocation.fromNamespaceAndPath("jja", "mastery_hollow_wicker_basket");

  private HollowWickerBasketProgression() {
  }

  public static void witness(@Nullable Entity source) {
    if (source == null) {
      return;
    }
    NearbyPlayerWitnessService.forEachNearbyServerPlayer(source,
        HollowWickerBasketProgression::awardIfEligible);
  }

  /**
   * The && short-circuits, so the advancement award is only attempted for players who pass the
   * grade-one-or-prodigy check, and false comes back otherwise.
   */
  static boolean awardIfEligible(ServerPlayer player) {
    return WitnessMasteryEligibility.hasGradeOneOrProdigy(player)
        && PlayerAdvancementService.award(player, MASTERY_ID);
  }
}
