/*
 * Post-processes sorcery advancement events for players that have JJC state. Grade advancements
 * reset remaining revives to 3. The completed advancement id feeds RCT efficiency and the heal
 * tracker, the earned id drives the Six Eyes blindfold and onboarding rewards, and spawn scaling
 * is refreshed last. The class also supplies the managed player level for comparisons: it
 * refreshes that level from mastery and syncs it when it changed.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.barrier.de.BarrierlessDomainMasteryReservationService;
import com.miravio.jja.jujutsu.onboarding.reward.JjcOnboardingRewardService;
import com.miravio.jja.jujutsu.progression.SorceryAdvancements;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.progression.scaling.PlayerLevelSpawnScaling;
import com.miravio.jja.jujutsu.rct.RCTEfficiencyProgression;
import com.miravio.jja.jujutsu.rct.RCTHealTracker;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.jujutsu.revival.ReviveSyncService;
import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesBlindfoldRewardService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.eventbus.api.Event;

final class SorceryAdvancementComposition implements SorceryAdvancements.Handler
{
  SorceryAdvancementComposition() {
  }

  public void postProcess(Event event, net.minecraft.world.entity.Entity entity) {
    // Non-players and players without JJC state are skipped, so none of the hooks below run for
    // them.
    if (!(entity instanceof Player player) || JjcPlayerStates.find(player) == null)
      return;

    resetRemainingRevives(event, entity);

    if (entity instanceof ServerPlayer serverPlayer) {
      // completedAdvancementId is set for earn events and for GRANT progress events that pass the
      // progress check; every other event gives null, which the two RCT hooks receive as is.
      ResourceLocation completedAdvancementId = completedAdvancementId(event);
      RCTEfficiencyProgression.onAdvancementCompleted(serverPlayer, completedAdvancementId);
      RCTHealTracker.onAdvancementCompleted(serverPlayer, completedAdvancementId);
      SixEyesBlindfoldRewardService.grantForEarnedAdvancement(serverPlayer, earnedAdvancementId(event));
    }

    // Onboarding looks only at earned ids and is told whether the player is server-side, so it
    // also runs for non-server players.
    if (JjcOnboardingRewardService.shouldGrantForAdvancement(earnedAdvancementId(event), player instanceof ServerPlayer)) {
      JjcOnboardingRewardService.grantConfiguredRewards(player);
      JjcOnboardingRewardService.useCursedTechniqueChangerIfForced(player);
    }

    if (entity instanceof ServerPlayer serverPlayer)
      PlayerLevelSpawnScaling.refresh(serverPlayer.m_20194_());
  }

  public double resolveManagedPlayerLevelForComparison(net.minecraft.world.entity.Entity entity, double originalLevel, double previousLevel) {
    if (entity instanceof ServerPlayer serverPlayer) {
      com.miravio.jja.player.jjc.JjcPlayerState variables = JjcPlayerStates.find(serverPlayer);
      if (variables == null)
        return originalLevel;

      // The level is captured before the mastery refresh so a change can be detected. For example,
      // stored 5.0 refreshed to 6.0 is synced and 6.0 is returned; an unchanged 5.0 returns 5.0
      // without a sync. Double.compare also treats 0.0 and -0.0 as different.
      double storedLevel = variables.PlayerLevel;
      JjaMasteryProgressionService.refreshPlayerLevel(serverPlayer, variables);
      if (Double.compare(storedLevel, variables.PlayerLevel) != 0)
        variables.syncPlayerVariables(serverPlayer);

      return variables.PlayerLevel;
    }

    return originalLevel;
  }

  private static void resetRemainingRevives(Event event, net.minecraft.world.entity.Entity entity) {
    if (entity instanceof ServerPlayer serverPlayer) {
      ResourceLocation advancementId = completedAdvancementId(event);
      // Any pending barrierless domain mastery reservation is cleared for this id before the grade
      // check.
      BarrierlessDomainMasteryReservationService.clearPendingIfAwarded(serverPlayer, advancementId);
      if (SorcererGradeAdvancementHelper.isGradeAdvancement(advancementId)) {
        // Every grade advancement sets the count to exactly 3, whatever remained.
        RevivalStateRepository.setRemainingRevives(serverPlayer, 3);
        PlayerStates.sync(serverPlayer);
        // The waiting state is re-sent only to a player currently waiting to revive.
        if (ReviveFlowService.isWaiting(serverPlayer))
          ReviveSyncService.syncWaitingState(serverPlayer);
      }

      return;
    }
  }

  private static ResourceLocation completedAdvancementId(Event event) {
    if (event instanceof AdvancementEvent.AdvancementEarnEvent earned)
      return earned.getAdvancement().m_138327_();

    if (event instanceof AdvancementEvent.AdvancementProgressEvent progress && progress.getProgressType() == AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT && progress.getAdvancementProgress().m_8193_())
      return progress.getAdvancement().m_138327_();

    return null;
  }

  private static ResourceLocation earnedAdvancementId(Event event) {
    // Only earn events yield an id here; progress events always give null.
    return event instanceof AdvancementEvent.AdvancementEarnEvent earned ? earned.getAdvancement().m_138327_() : null;
  }
}
