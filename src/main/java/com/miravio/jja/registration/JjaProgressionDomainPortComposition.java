/*
 * Wires progression, domain, Black Flash and Falling Blossom Emotion hooks to the services that
 * answer them. It passes lambdas, method references and anonymous Access implementations to static
 * install methods. The hooked modules can then reach Kenjaku body, Megumi summon, hand state,
 * talent and advancement services through these adapters. install is the only entry point: it
 * registers each hook in sequence and calls three private helpers, each of which installs one
 * anonymous Access. No adapter has fields; each reads repositories and services at call time.
 */
package com.miravio.jja.registration;

import com.miravio.jja.admin.config.AdminSettings;
import com.miravio.jja.combat.guard.GuardDomainContext;
import com.miravio.jja.combat.hand.HandItemState;
import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.jujutsu.barrier.BarrierShadowBlockSnapshotAccess;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainCharacterState;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainHandAvailability;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionProgression;
import com.miravio.jja.jujutsu.barrier.de.DomainSureHitGuardContextService;
import com.miravio.jja.jujutsu.barrier.de.DomainTechniqueSelection;
import com.miravio.jja.jujutsu.ce.BlackFlashChanceContext;
import com.miravio.jja.jujutsu.ce.BlackFlashDebugContext;
import com.miravio.jja.jujutsu.ce.CursedEnergyTalentContext;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ce.fbe.FallingBlossomEmotionProgression;
import com.miravio.jja.jujutsu.ct.activation.TechniqueBodyPartAvailability;
import com.miravio.jja.jujutsu.ct.activation.TechniqueSkillResolver;
import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiUntamedSummonService;
import com.miravio.jja.jujutsu.ct.character.megumi.ShadowBlockEntity;
import com.miravio.jja.jujutsu.ct.management.TechniquePreferenceService;
import com.miravio.jja.jujutsu.progression.FameAttributionExclusions;
import com.miravio.jja.jujutsu.progression.MasteryLevelFloor;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.jujutsu.progression.WitnessMasteryEligibility;
import com.miravio.jja.jujutsu.progression.mastery.MasteryCERefresh;
import com.miravio.jja.jujutsu.progression.mastery.MasteryDerivedProgression;
import com.miravio.jja.jujutsu.progression.state.ProgressionCounter;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.progression.witness.NearbyPlayerWitnessService;
import com.miravio.jja.jujutsu.rct.RCTProgressionService;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.world.jjc.JjcGameRules;

import java.util.Locale;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

final class JjaProgressionDomainPortComposition {
  private JjaProgressionDomainPortComposition() {
  }

  static void install() {
    PlayerLifecycleComposition.installPreferenceInitializer(TechniquePreferenceService::ensureInitialized);
    // The mastery level floor is the current Kenjaku body's playerLevel, or 1.0 when no body is
    // recorded. A body with playerLevel 12 gives a floor of 12.0.
    MasteryLevelFloor.install(player -> {
      KenjakuPlayerState.BodyEntry body = KenjakuStateRepository.currentBody(player);
      return body == null ? 1.0D : body.playerLevel();
    });
    // All three fame exclusions delegate to the untamed owned summon checks. The attack chain
    // check also passes a value read from the attacker, so a chain that includes such a summon
    // earns no fame.
    FameAttributionExclusions.install(new FameAttributionExclusions.Rules() {
      @Override
      public boolean excludesAttackChain(Entity attacker) {
        return MegumiUntamedSummonService.hasUntamedOwnedSummonInOwnerChain(attacker.m_9236_(), attacker);
      }

      @Override
      public boolean excludesCandidate(Entity candidate) {
        return MegumiUntamedSummonService.isUntamedOwnedSummon(candidate);
      }

      @Override
      public boolean excludesOwnership(Entity summon, Entity target) {
        return MegumiUntamedSummonService.isUntamedOwnedSummonOf(summon, target);
      }
    });
    // Each derived progression pass awards domain expansion progress from technique usage first,
    // then refreshes RCT progression.
    MasteryDerivedProgression.install(player -> {
      DomainExpansionProgression.awardFromTechniqueUsage(player);
      RCTProgressionService.refresh(player);
    });
    DomainTechniqueSelection.install(TechniqueSkillResolver::resolveSelectedSkillId);
    GuardDomainContext.install(DomainSureHitGuardContextService::isDomainSureHitContext);
    // Players report the usable arm count from their resolved hand state. Any other entity reports
    // usable arms from body part availability, resolved with the flag false.
    AntiDomainHandAvailability.install(entity -> entity instanceof Player player
            ? PlayerHandState.resolve(player).usableArmCount()
            : TechniqueBodyPartAvailability.resolve(entity, false).usableArms());
    AntiDomainCharacterState.installEffectiveSukunaTest(EffectiveSukunaService::isEffectiveSukuna);
    // Only shadow blocks carry an original block state to restore; anything else has no snapshot.
    BarrierShadowBlockSnapshotAccess.install(blockEntity -> blockEntity instanceof ShadowBlockEntity shadow
            ? new BarrierShadowBlockSnapshotAccess.Snapshot(BlockStateParser.m_116769_(shadow.originalState()),
                    shadow.originalBlockEntityTag())
            : null);
    // Mastery changes trigger the CE former refresh in the accounting service.
    MasteryCERefresh.install(JjaCEAccountingService::refreshPlayerCEFormer);
    installBlackFlashChanceContext();
    installBlackFlashDebugContext();
    installFallingBlossomEmotionProgression();
    // The CE talent context reads a player's CE pool from the talent service.
    CursedEnergyTalentContext.install(JjaTalentService::getCEPool);
  }

  /**
   * Debug output is gated by the admin debug setting. The two label methods build the hand and
   * attack type text for each pass.
   */
  private static void installBlackFlashDebugContext() {
    BlackFlashDebugContext.install(new BlackFlashDebugContext.Access() {
      @Override
      public boolean enabled() {
        return AdminSettings.debugEnabled();
      }

      @Override
      public String handLabel(Entity attacker, BlackFlashDebugContext.PassKind passKind) {
        // An ECHO pass is labelled "extra-arm" whatever the attacker is.
        if (passKind == BlackFlashDebugContext.PassKind.ECHO) {
          return "extra-arm";
        }
        // Players get the lowercase name of the value m_5737_ returns, built with Locale.ROOT so
        // the label does not change with the system locale; a constant LEFT would give
        // "main-hand(left)". Non-players get plain "main-hand".
        return attacker instanceof Player player
                ? "main-hand(" + player.m_5737_().name().toLowerCase(Locale.ROOT) + ")"
                : "main-hand";
      }

      @Override
      public String attackTypeLabel(Entity attacker, BlackFlashDebugContext.PassKind passKind) {
        // An ECHO pass is always labelled "barehand", before the attacker is looked at.
        if (passKind == BlackFlashDebugContext.PassKind.ECHO) {
          return "barehand";
        }
        // Projectiles are labelled by what their living owner is holding.
        if (attacker instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) {
          // The recursion goes at most one level deep, because a living owner is not a Projectile.
          // A projectile without a living owner falls through to "unknown".
          return attackTypeLabel(owner, passKind);
        }
        if (attacker instanceof LivingEntity livingAttacker) {
          // Non-player living attackers are classified with a null player argument. The item
          // classified is the one m_21205_ returns.
          HandItemState hand = PlayerHandStateRules.classifyHandItem(
                  livingAttacker instanceof Player player ? player : null,
                  livingAttacker.m_21205_());
          // An item that is not meaningful counts as bare hand. Otherwise the label is "slash" for
          // slash weapons and "blunt" for anything else.
          if (!hand.isMeaningfulHeldItem()) {
            return "barehand";
          }
          return hand.isSlashWeapon() ? "slash" : "blunt";
        }
        return "unknown";
      }
    });
  }

  private static void installBlackFlashChanceContext() {
    // Black Flash chance inputs come from the effective Sukuna check, the technique use progress
    // counter and the world upgrade difficulty.
    BlackFlashChanceContext.install(new BlackFlashChanceContext.Access() {
      @Override
      public boolean isEffectiveSukuna(Entity entity) {
        return EffectiveSukunaService.isEffectiveSukuna(entity);
      }

      @Override
      public double techniqueUseProgress(Entity entity) {
        return TechniqueEfficiencyProgression.getCtUsed(entity);
      }

      @Override
      public int upgradeDifficulty(Entity entity) {
        // Only server-side players read the game rule; every other entity gets difficulty 0.
        return entity instanceof ServerPlayer player
                ? JjcGameRules.upgradeDifficulty(player.m_9236_())
                : 0;
      }
    });
  }

  private static void installFallingBlossomEmotionProgression() {
    // Falling Blossom Emotion checks advancements through the shared advancement service and
    // records uses through witness.
    FallingBlossomEmotionProgression.install(new FallingBlossomEmotionProgression.Access() {
      @Override
      public boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        return PlayerAdvancementService.has(player, advancementId);
      }

      @Override
      public void witness(Entity source) {
        // A null source is ignored, so neither the counter nor any witness award changes.
        if (source == null) {
          return;
        }
        // Each use adds one to the source's counter before any witnesses are checked. Then every
        // nearby server player with grade one or prodigy standing is awarded the mastery
        // advancement.
        ProgressionStateRepository.incrementCounter(source, ProgressionCounter.FALLING_BLOSSOM_EMOTION_USED);
        NearbyPlayerWitnessService.forEachNearbyServerPlayer(source, player -> {
          if (WitnessMasteryEligibility.hasGradeOneOrProdigy(player)) {
            PlayerAdvancementService.award(player, FallingBlossomEmotionProgression.MASTERY_ID);
          }
        });
      }
    });
  }
}
