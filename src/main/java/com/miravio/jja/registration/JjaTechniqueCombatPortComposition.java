/*
 * Connects the combat-side hooks of several technique modules to the services that implement them.
 * install hands each module a lambda, method reference or anonymous implementation whose methods
 * forward their arguments to a body-health, cursed-energy, revival, summon or RCT service. Nearly
 * every method returns the target service's answer unchanged; the summon spend cost is the
 * exception, with its own fallback. The modules reach these services through the installed hooks,
 * so they do so only after install has run.
 */
package com.miravio.jja.registration;

import com.miravio.jja.combat.targeting.AttackTargetFeatureRelations;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.ce.CEScalingRules;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteRCTCasting;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaRevivalState;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiUntamedSummonService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuEnergyAccess;
import com.miravio.jja.jujutsu.ct.summon.SummonControlRelations;
import com.miravio.jja.jujutsu.ct.summon.SummonEnergyAccess;
import com.miravio.jja.jujutsu.rct.RCTMath;
import com.miravio.jja.jujutsu.rct.RCTOutputToggleListener;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.jujutsu.revival.ReviveTargetingService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyArmHealth;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.player.jjc.JjcPlayerState;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

final class JjaTechniqueCombatPortComposition
{
  private JjaTechniqueCombatPortComposition()
  {
  }

  static void install() {
    // Maps the twinned-body hand to a body part: RIGHT gives RIGHT_EXTRA_ARM, and any other hand
    // value falls to LEFT_EXTRA_ARM. The arm counts as usable exactly when BodyHealthAccess
    // reports that part usable.
    TwinnedBodyArmHealth.install((entity, hand) -> BodyHealthAccess.isPartUsable(entity, hand == TwinnedBodyExtraHand.RIGHT ? BodyPart.RIGHT_EXTRA_ARM : BodyPart.LEFT_EXTRA_ARM));
    // Registers Ishigori's refreshSelectedDisplayedCost as the RCT output toggle listener, so
    // toggling RCT output calls it.
    RCTOutputToggleListener.install(IshigoriGraniteRCTCasting::refreshSelectedDisplayedCost);
    // Both Mahoraga queries defer to ReviveFlowService, so Mahoraga reads the same waiting state
    // as the general revive flow.
    MahoragaRevivalState.install(new MahoragaRevivalState.Queries()
      {
        public boolean isWaiting(net.minecraft.world.entity.Entity entity) {
          return ReviveFlowService.isWaiting(entity);
        }

        public boolean canEnterWaiting(net.minecraft.server.level.ServerPlayer player) {
          return ReviveFlowService.canEnterWaiting(player);
        }
      });

    OkkotsuEnergyAccess.install(new OkkotsuEnergyAccess.Access()
      {
        // All six inputs pass unchanged to the shared player CE scaling rule, so Okkotsu's maximum
        // follows the same formula as a player's.
        public double playerCEMax(double firstTechnique, double secondTechnique, double formerPower, double level, boolean sukuna, int sukunaAmplifier) {
          return CEScalingRules.resolvePlayerCEMax(firstTechnique, secondTechnique, formerPower, level, sukuna, sukunaAmplifier);
        }

        // Here the caller supplies the player state; the summon variant below resolves it from the
        // owner instead.
        public void recoverPower(net.minecraft.world.entity.Entity owner, com.miravio.jja.player.jjc.JjcPlayerState state, double amount) {
          JjaCEAccountingService.addPowerAndSync(owner, state, amount);
        }
      });

    SummonEnergyAccess.install(new SummonEnergyAccess.Access()
      {
        public void recoverPower(net.minecraft.world.entity.Entity owner, double amount) {
          // The state is resolved from the owner on each call and handed to addPowerAndSync as is,
          // with no null check at this point.
          JjaCEAccountingService.addPowerAndSync(owner, JjaCEAccountingService.resolvePlayerVariables(owner), amount);
        }

        public double adjustedSpendCost(net.minecraft.world.entity.Entity owner, double rawCost) {
          com.miravio.jja.player.jjc.JjcPlayerState state = JjaCEAccountingService.resolvePlayerVariables(owner);
          // An owner without player state yields a cost of 0.0, so such a summon spends nothing.
          // Otherwise the accounting service adjusts rawCost for that owner and state.
          return state == null ? 0.0D : JjaCEAccountingService.resolveAdjustedSpendCost(owner, state, rawCost);
        }
      });

    // Targeting relations draw on four sources: Megumi's untamed-summon checks, summon control
    // assignments, the RCT attack-target registry and revival target exclusion.
    AttackTargetFeatureRelations.install(new AttackTargetFeatureRelations.Relations()
      {
        public boolean isUntamedAttackAgainstPlayer(net.minecraft.world.level.LevelAccessor world, net.minecraft.world.entity.Entity attacker, net.minecraft.world.entity.Entity target) {
          return MegumiUntamedSummonService.isUntamedAttackAgainstPlayer(world, attacker, target);
        }

        public boolean isUntamedOwnedSummon(net.minecraft.world.entity.Entity summon) {
          return MegumiUntamedSummonService.isUntamedOwnedSummon(summon);
        }

        public net.minecraft.world.entity.Entity resolveUntamedCreditSource(net.minecraft.world.level.LevelAccessor world, net.minecraft.world.entity.Entity source) {
          // The credit source comes from MegumiUntamedSummonService's owner-chain lookup, starting
          // from source.
          return MegumiUntamedSummonService.resolveUntamedOwnedSummonInOwnerChain(world, source);
        }

        public boolean isAssignedAlly(net.minecraft.world.entity.Entity summon, net.minecraft.world.entity.Entity target) {
          return SummonControlRelations.isAssignedAlly(summon, target);
        }

        public net.minecraft.world.entity.player.Player resolveProtectedPlayer(net.minecraft.world.entity.Entity summon, net.minecraft.world.entity.player.Player owner) {
          return SummonControlRelations.resolveProtectedPlayer(summon, owner);
        }

        public boolean isRegisteredRecoveryTarget(net.minecraft.world.entity.player.Player owner, java.util.UUID targetId) {
          // A recovery target counts as registered when the RCT state repository holds targetId
          // among the owner's attack targets.
          return RCTStateRepository.hasAttackTarget(owner, targetId);
        }

        public boolean isCursedSpirit(net.minecraft.world.entity.Entity target) {
          return RCTMath.isCursedSpirit(target);
        }

        public boolean shouldExcludeCombatTarget(net.minecraft.world.entity.Entity target) {
          return ReviveTargetingService.shouldExcludeCombatTarget(target);
        }
      });
  }
}
