/*
 * Connects the soul, cursed energy, RCT, revival and body health modules to character services by
 * installing adapters into their static hooks. It also owns the mapping from body heal contexts to
 * soul recovery contexts. install registers everything in one pass. The RCT recovery constraints
 * and the body soul recovery access both route heal caps and heal records through the same
 * SoulRecoveryCoordinator methods, with the same mapped context. The revive waiting state from
 * ReviveFlowService gates CE recovery, death, and the RCT revival queries.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.body.BodyFatalityPolicy;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthHealContext;
import com.miravio.jja.jujutsu.body.BodySoulRecoveryAccess;
import com.miravio.jja.jujutsu.ce.CECharacterState;
import com.miravio.jja.jujutsu.ce.CEHealthState;
import com.miravio.jja.jujutsu.ce.CEParticleFeatures;
import com.miravio.jja.jujutsu.ce.CERecoveryPolicy;
import com.miravio.jja.jujutsu.ce.CEReserveAccess;
import com.miravio.jja.jujutsu.ct.character.hakari.HakariJackpotCERecoveryBoost;
import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaDamageObservation;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaReserveService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.RikaManifestationRecoveryRules;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementRuntime;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.jujutsu.rct.RCTPrerequisites;
import com.miravio.jja.jujutsu.rct.RCTRecoveryConstraints;
import com.miravio.jja.jujutsu.rct.RCTRevivalState;
import com.miravio.jja.jujutsu.revival.JjaReviveSpecialStage;
import com.miravio.jja.jujutsu.revival.RevivalTransientState;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.jujutsu.soul.SoulAttackDamageSourceService;
import com.miravio.jja.jujutsu.soul.SoulEnvironment;
import com.miravio.jja.jujutsu.soul.SoulObservationService;
import com.miravio.jja.jujutsu.soul.SoulRecoveryContext;
import com.miravio.jja.jujutsu.soul.SoulRecoveryCoordinator;
import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesBlindfoldRules;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.player.jjc.JjcPlayerState;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class JjaRecoveryPortComposition {
  private JjaRecoveryPortComposition() {
  }

  static void install() {
    // The soul environment reads the observation advancement, the twinned-body effective main
    // hand, and effective body health rather than raw health.
    SoulEnvironment.install(new SoulEnvironment.Access() {
      @Override
      public boolean hasObservationAdvancement(ServerPlayer player) {
        return PlayerAdvancementService.has(player, SoulObservationService.OBSERVATION_OF_THE_SOUL_ID);
      }

      @Override
      public boolean hasEffectiveMainHandMatching(LivingEntity entity, Predicate<ItemStack> predicate) {
        return TwinnedBodyEffectiveMainHandService.hasMatching(entity, predicate);
      }

      @Override
      public float effectiveHealth(LivingEntity entity) {
        return BodyHealthAccess.getEffectiveHealth(entity);
      }

      @Override
      public float effectiveMaxHealth(LivingEntity entity) {
        return BodyHealthAccess.getEffectiveMaxHealth(entity);
      }
    });
    // The same waiting predicate suspends CE recovery here and death on the next line. An entity
    // waiting to revive therefore neither regains CE nor dies.
    CERecoveryPolicy.installRecoverySuspendedTest(ReviveFlowService::isWaiting);
    BodyFatalityPolicy.installDeathSuspension(ReviveFlowService::isWaiting);
    // An entity counts as full when the body health flag says so, or when effective health is at
    // least effective max. For example, 20.0 of 20.0 passes the second test even if the flag is
    // false.
    CEHealthState.installEffectivelyFullTest(entity -> BodyHealthAccess.isEffectivelyAtFullHealth(entity)
            || BodyHealthAccess.getEffectiveHealth(entity) >= BodyHealthAccess.getEffectiveMaxHealth(entity));
    CECharacterState.installEffectiveSukunaTest(EffectiveSukunaService::isEffectiveSukuna);
    // CE overflow is handed to the Okkotsu Rika reserve, and natural recovery amounts pass through
    // two modifiers.
    CEReserveAccess.install(new CEReserveAccess.Access() {
      @Override
      public void captureOverflow(Entity entity, JjcPlayerState state, double previousPower, double projectedPower) {
        OkkotsuRikaReserveService.captureOverflow(entity, state, previousPower, projectedPower);
      }

      @Override
      public void storeOverflow(ServerPlayer player, double amount) {
        OkkotsuRikaReserveService.addStoredCE(player, amount);
      }

      @Override
      public double modifyNaturalRecovery(Entity entity, double amount) {
        // The Hakari jackpot boost is applied first, and the Rika manifestation rules then adjust
        // the boosted amount, so the order changes the result.
        double adjusted = HakariJackpotCERecoveryBoost.modifyHealCE(entity, amount);
        return RikaManifestationRecoveryRules.modifyHealCE(entity, adjusted);
      }

      @Override
      public int countOwnedRecoveringRika(Entity entity) {
        return RikaManifestationRecoveryRules.countOwnedRecoveringRika(entity);
      }
    });
    CEParticleFeatures.install(new CEParticleFeatures.Access() {
      @Override
      public boolean hasBlindfoldEquipped(LivingEntity entity) {
        return SixEyesBlindfoldRules.hasBlindfoldEquipped(entity);
      }

      @Override
      public boolean hasSummonEnhancement(Entity entity) {
        return SummonEnhancementRuntime.hasEnhancementMarker(entity);
      }
    });
    // The revival queries all read ReviveFlowService.
    RCTRevivalState.install(new RCTRevivalState.Queries() {
      @Override
      public boolean isWaiting(LivingEntity entity) {
        return ReviveFlowService.isWaiting(entity);
      }

      @Override
      public boolean isCoreRecovery(LivingEntity entity) {
        // Core recovery needs both the waiting state and the ESSENCE_TRIGGERED special stage;
        // waiting in any other stage is not core recovery.
        return ReviveFlowService.isWaiting(entity)
                && ReviveFlowService.getSpecialStage(entity) == JjaReviveSpecialStage.ESSENCE_TRIGGERED;
      }

      @Override
      public boolean shouldKeepCoreBranchRctOnStart(LivingEntity entity) {
        return ReviveFlowService.shouldKeepCoreBranchRctOnStart(entity);
      }
    });
    // Each heal cap, heal record and heal wrapper converts its body context with
    // toSoulRecoveryContext before reaching the soul coordinator.
    RCTRecoveryConstraints.install(new RCTRecoveryConstraints.Access() {
      @Override
      public boolean canObserveSoul(LivingEntity entity) {
        return SoulObservationService.canObserveSoul(entity);
      }

      @Override
      public double capHealAmount(LivingEntity target, double requested, BodyHealthHealContext context) {
        return SoulRecoveryCoordinator.capHealAmount(target, requested, toSoulRecoveryContext(context));
      }

      @Override
      public void recordActualHeal(LivingEntity target, double healedAmount, BodyHealthHealContext context) {
        SoulRecoveryCoordinator.recordActualHeal(target, healedAmount, toSoulRecoveryContext(context));
      }

      @Override
      public boolean isAtRecoverableLimit(LivingEntity target, boolean canObserveSoul) {
        return SoulRecoveryCoordinator.isAtRctRecoverableLimit(target, canObserveSoul);
      }

      @Override
      public void runDirectHeal(BodyHealthHealContext context, Runnable healAction) {
        // Direct heals run inside the mapped context. Natural recovery below ignores any body
        // context and always uses the natural hunger wrapper.
        SoulRecoveryCoordinator.runDirectHealWithContext(toSoulRecoveryContext(context), healAction);
      }

      @Override
      public void runNaturalRecovery(Runnable recoveryAction) {
        SoulRecoveryCoordinator.runNaturalHungerHeal(recoveryAction);
      }
    });
    // RCT prerequisites use the shared advancement service, the effective Sukuna check, the CT
    // efficiency threshold and the active tick gate.
    RCTPrerequisites.install(new RCTPrerequisites.Access() {
      @Override
      public boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        return PlayerAdvancementService.has(player, advancementId);
      }

      @Override
      public boolean awardAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        return PlayerAdvancementService.award(player, advancementId);
      }

      @Override
      public boolean isEffectiveSukuna(ServerPlayer player) {
        return EffectiveSukunaService.isEffectiveSukuna(player);
      }

      @Override
      public boolean hasCtEfficiencyAtLeast(ServerPlayer player, double threshold) {
        return TechniqueEfficiencyProgression.hasCtEfficiencyAtLeast(player, threshold);
      }

      @Override
      public boolean isActiveTickAllowed(ServerPlayer player) {
        return JjcTechniqueRuntime.isActiveTickAllowed(player);
      }
    });
    // Entering the waiting state clears Mahoraga's transient damage observation state.
    RevivalTransientState.installWaitingEntryCleanup(MahoragaDamageObservation::clearWaitingTransientState);
    // Body heals use the same soul cap and record calls as the RCT constraints above. Observed
    // soul damage is limited to split soul katana damage.
    BodySoulRecoveryAccess.install(new BodySoulRecoveryAccess.Access() {
      @Override
      public double capHealAmount(LivingEntity target, double requested, BodyHealthHealContext context) {
        return SoulRecoveryCoordinator.capHealAmount(target, requested, toSoulRecoveryContext(context));
      }

      @Override
      public void recordActualHeal(LivingEntity target, double healedAmount, BodyHealthHealContext context) {
        SoulRecoveryCoordinator.recordActualHeal(target, healedAmount, toSoulRecoveryContext(context));
      }

      @Override
      public boolean isObservedSoulDamage(DamageSource source) {
        return SoulAttackDamageSourceService.isObservedSplitSoulKatanaDamage(source);
      }
    });
  }

  // Maps a body heal context onto the matching soul recovery context; missing or unknown types are generic.
  private static SoulRecoveryContext toSoulRecoveryContext(BodyHealthHealContext context) {
    // A null context is turned into generic before context.type() is read, so callers may pass
    // null.
    if (context == null) {
      return SoulRecoveryContext.generic();
    }
    return switch (context.type()) {
      case NATURAL_HUNGER -> SoulRecoveryContext.naturalHunger();
      // Only RCT_SELF carries extra data: whether the healer observes the soul. A context with
      // healerObservesSoul true gives selfRct(true).
      case RCT_SELF -> SoulRecoveryContext.selfRct(context.healerObservesSoul());
      case COMEDIAN -> SoulRecoveryContext.comedian();
      case MAHITO_SELF_IDLE_TRANSFIGURATION -> SoulRecoveryContext.mahitoSelfIdleTransfiguration();
      case MAHORAGA -> SoulRecoveryContext.mahoraga();
      default -> SoulRecoveryContext.generic();
    };
  }
}
