/*
 * Connects the technique-start procedure to this mod's character, CE and progression services,
 * with each static method forwarding to one or more of them and combining what they return. Cost
 * resolution moves through effectiveCE for the available power and runtimeTechniqueCost for the
 * staged price. queueTechniqueCost then splits the spend between the Okkotsu Rika reserve and the
 * player's queued raw spend. Cooldown durations pass through Zone scaling and the debug overrides.
 * afterTechniqueUsage turns the change in the used-number counter into Inumaki, mastery and RCT
 * updates. The class keeps no fields, so any ordering rules live inside the individual methods.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.damage.CombatCooldowns;
import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainProgressionConfig;
import com.miravio.jja.jujutsu.barrier.de.DomainTechniqueExecutionScope;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ce.zone.ZoneTechniqueScaling;
import com.miravio.jja.jujutsu.ct.CursedTechniqueDebugOverrides;
import com.miravio.jja.jujutsu.ct.activation.TechniqueAvailability;
import com.miravio.jja.jujutsu.ct.activation.TechniqueDisplayCostAdjustmentService;
import com.miravio.jja.jujutsu.ct.activation.TechniqueLifecycleCoordinator;
import com.miravio.jja.jujutsu.ct.activation.charge.TechniqueChargeInterruptionService;
import com.miravio.jja.jujutsu.ct.character.choso.ChosoConvergenceCasting;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoHollowPurpleSeedLifecycle;
import com.miravio.jja.jujutsu.ct.character.jinichi.JinichiFistRuntime;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverService;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuDomainService;
import com.miravio.jja.jujutsu.ct.character.miguel.MiguelPrayerSongService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaReserveService;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuVesselLifecycle;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.character.InumakiJjcHooks;
import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuCopiedTechniqueRules;
import com.miravio.jja.jujutsu.ct.jjc.display.JjaTechniqueNameKeyResolver;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.progression.mastery.TechniqueUsageProgressionPolicy;
import com.miravio.jja.jujutsu.rct.RCTProgressionService;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class StartCursedTechniqueAdapterSupport {
	private StartCursedTechniqueAdapterSupport() {
	}

	static String techniqueKey(Component component) {
		return JjaTechniqueNameKeyResolver.jjaGetKeyOrString(component);
	}

	static double scaleAttackSpeedPenalty(Entity entity, double exposureValue) {
		return CombatCooldowns.scaleAttackSpeedPenalty(entity, exposureValue);
	}

	/**
	 * Fans the start event out to nine listeners in the order written; none of them returns a
	 * value here, so this method reports nothing back to its caller.
	 */
	static void onTechniqueStarted(Entity entity) {
		OkkotsuRegisteredCopiedTechniqueService.onTechniqueStarted(entity);
		KenjakuDomainService.onTechniqueStarted(entity);
		KenjakuBodyTakeoverService.onTechniqueStarted(entity);
		TechniqueLifecycleCoordinator.onStarted(entity);
		RozetsuVesselLifecycle.onTechniqueStarted(entity);
		JinichiFistRuntime.onTechniqueStarted(entity);
		NanamiJjcHooks.onTechniqueStarted(entity);
		IshigoriJjcHooks.onTechniqueStarted(entity);
		GojoHollowPurpleSeedLifecycle.onTechniqueStarted(entity);
	}

	/**
	 * Counterpart of exitTechniqueStartScope; both forward the same entity to
	 * DomainTechniqueExecutionScope.
	 */
	static void enterTechniqueStartScope(Entity entity) {
		DomainTechniqueExecutionScope.enterTechniqueStartScope(entity);
	}

	static void exitTechniqueStartScope(Entity entity) {
		DomainTechniqueExecutionScope.exitTechniqueStartScope(entity);
	}

	/**
	 * CE accounting first turns the raw value into effective power, and only then does the Rika
	 * reserve adjust it, so the reserve sees the already-resolved figure rather than the input.
	 */
	static double effectiveCE(Entity entity, double value) {
		return OkkotsuRikaReserveService.resolveTechniqueStartAvailablePower(
				entity,
				JjaCEAccountingService.resolveEffectivePower(entity, value));
	}

	/**
	 * Each adjustment receives the previous stage's result (Choso, then Miguel, then Gojo, then
	 * Zone's division of the resolved cost). Reordering the stages can change the final cost.
	 */
	static double runtimeTechniqueCost(Entity entity, double value) {
		final double afterChoso = ChosoConvergenceCasting.resolveRuntimeCost(entity, value);
		final double afterMiguel = MiguelPrayerSongService.resolveRuntimeTechniqueCost(entity, afterChoso);
		final double afterGojo = GojoHollowPurpleSeedLifecycle.resolveRuntimeTechniqueCost(entity, afterMiguel);
		// Zone division applies only to living entities; any other entity keeps the Gojo-stage
		// cost unchanged.
		return entity instanceof LivingEntity living ? ZoneTechniqueScaling.divideResolvedTechniqueCost(living, afterGojo) : afterGojo;
	}

	static void refreshPlayerCEFormer(Entity entity) {
		JjaCEAccountingService.refreshPlayerCEFormer(entity);
	}

	/**
	 * Passes the current skill id and the state's PassiveTechnique and PhysicalAttack values to
	 * the policy; the procedure adapter reads the resulting Decision's recordTechnique and
	 * recordPhysical flags.
	 */
	static TechniqueUsageProgressionPolicy.Decision techniqueUsageDecision(
			Entity entity,
			JjcPlayerState state,
			boolean itemCastingSystemUsed) {
		return TechniqueUsageProgressionPolicy.resolve(
				JjcTechniqueState.currentSkillId(entity),
				itemCastingSystemUsed,
				state.PassiveTechnique,
				state.PhysicalAttack);
	}

	static void afterTechniqueUsage(
			Entity entity,
			double previousTechniqueUsedNumber,
			double currentTechniqueUsedNumber,
			boolean recordPhysicalUsedNumber) {
		// The mastery service derives one delta from the counter before and after use. That same
		// delta feeds Inumaki's pending usage and, when physical recording is requested, is
		// converted into a physical-usage delta.
		final double delta = JjaMasteryProgressionService.resolveUsageDelta(
				previousTechniqueUsedNumber,
				currentTechniqueUsedNumber);
		InumakiJjcHooks.recordPendingUsage(entity, delta);
		if (recordPhysicalUsedNumber) {
			JjaMasteryProgressionService.addPhysicalUsedNumber(
					entity,
					JjaMasteryProgressionService.toPhysicalUsageDelta(delta));
		}
		// Both refreshes run after the usage records above have been written.
		JjaMasteryProgressionService.refreshAfterMasteryChanged(entity);
		RCTProgressionService.refresh(entity);
	}

	static void queueTechniqueCost(
			Entity entity,
			JjcPlayerState state,
			boolean itemCastingSystemUsed,
			boolean noUseCursePower,
			double visibleSelectionCost) {
		// Zero when curse power is not used. For a server player casting without the item system,
		// the display-cost service recomputes the cost from state. In every other case the visible
		// cost is clamped at zero; for example, item casting with a visible cost of -5 gives 0.
		final double rawSpend = noUseCursePower
				? 0.0D
				: !itemCastingSystemUsed && entity instanceof ServerPlayer player
						? TechniqueDisplayCostAdjustmentService.resolveSelectionRuntimeRawCost(player, state)
				: Math.max(visibleSelectionCost, 0.0D);
		// Zero or negative cost queues nothing, so free casts never reach the accounting or the
		// Rika reserve.
		if (rawSpend <= 0.0D) {
			return;
		}
		final double adjusted = JjaCEAccountingService.resolveAdjustedSpendCost(entity, state, rawSpend);
		// The Rika reserve absorbs what it can of the adjusted cost first, and the player pays the
		// remainder floored at zero; for example, adjusted 40 with 15 taken by Rika leaves 25.
		final double rikaSpent = OkkotsuRikaReserveService.consumeExternalPowerForTechniqueStart(entity, adjusted);
		final double playerSpend = Math.max(adjusted - rikaSpent, 0.0D);
		// The queue takes raw spend, so the player's adjusted share is mapped back onto raw units
		// using the raw and adjusted totals.
		final double playerRawSpend = OkkotsuRikaReserveService.resolvePlayerRawSpendShare(rawSpend, adjusted, playerSpend);
		JjaCEAccountingService.queueRawSpend(state, playerRawSpend);
	}

	static int scaleCooldownTimeDuration(Entity entity, int exposureValue) {
		// A null entity yields a null server, and that null is what the debug override receives.
		final var server = entity == null ? null : entity.m_20194_();
		// Zone division runs before the debug override, so the override sees the already-scaled
		// duration.
		final int afterZone = ZoneTechniqueScaling.divideCooldownDuration(entity, exposureValue);
		return CursedTechniqueDebugOverrides.resolveCooldownDuration(server, afterZone);
	}

	static boolean shouldSuppressStartedEffect(
			Entity entity,
			MobEffectInstance effectInstance,
			boolean shouldSuppressYagaPassive) {
		// The Kenjaku check is evaluated first; the caller's Yaga flag decides only when Kenjaku
		// does not suppress.
		return KenjakuBodyTakeoverService.shouldSuppressStartedCursedTechniqueEffect(entity, effectInstance)
				|| shouldSuppressYagaPassive;
	}

	static int adjustStartedCooldownDuration(
			Entity entity,
			boolean isCooldownTime,
			int currentSkill,
			int exposureValue) {
		// The debug disable applies only to the plain cooldown effect; when it is on, the result
		// is 0 and the skill check below is never reached, while a combat cooldown always goes on
		// to that check.
		if (isCooldownTime
				&& CursedTechniqueDebugOverrides.isCooldownDisabled(entity == null ? null : entity.m_20194_())) {
			return 0;
		}
		// Skill 1517 always gets a one-tick cooldown.
		return currentSkill == 1517 ? 1 : exposureValue;
	}

	static int adjustPhysicalCombatCooldown(Entity entity, int exposureValue) {
		return CombatCooldowns.adjustPhysicalCombatCooldown(entity, exposureValue);
	}

	static void recordStartedTechniqueChargeKind(
			Entity entity,
			boolean isCooldownTimeCombat,
			boolean isCooldownTime) {
		// The combat flag wins when both are set and records true; the plain cooldown alone
		// records false; with neither flag set, nothing is recorded.
		if (isCooldownTimeCombat) {
			TechniqueChargeInterruptionService.recordStartedTechniqueChargeKind(entity, true);
			return;
		}
		if (isCooldownTime) {
			TechniqueChargeInterruptionService.recordStartedTechniqueChargeKind(entity, false);
		}
	}

	static double resolveStartedSkillValue(Entity entity, double currentSkill) {
		return OkkotsuRegisteredCopiedTechniqueService.resolveStartedSkillValue(entity, currentSkill);
	}

	static MobEffectInstance resolveStartedCooldownEffect(
			Entity entity,
			MobEffectInstance effectInstance,
			int exposureValue) {
		return OkkotsuRegisteredCopiedTechniqueService.resolveStartedCooldownEffect(
				entity,
				effectInstance,
				exposureValue);
	}

	static boolean shouldTreatItemUseAsUnavailable(Entity entity, boolean itemCastingSystemUsed) {
		return TechniqueAvailability.shouldTreatItemUseAsUnavailable(entity, itemCastingSystemUsed);
	}

	/**
	 * Reads the anti-domain config flag and delegates to the two-argument form, which holds the
	 * rule and can also be called with an explicit flag.
	 */
	static boolean allowSimpleDomainTechniqueUsedMastery(boolean nativeEntersDomain) {
		return allowSimpleDomainTechniqueUsedMastery(
				nativeEntersDomain,
				AntiDomainProgressionConfig.isSimpleDomainUsageUnlockDisabled());
	}

	static boolean allowSimpleDomainTechniqueUsedMastery(
			boolean nativeEntersDomain,
			boolean simpleDomainUsageUnlockDisabled) {
		return nativeEntersDomain && !simpleDomainUsageUnlockDisabled;
	}

	static boolean hasUnusedHeldLoudspeaker(Entity entity) {
		return OkkotsuCopiedTechniqueRules.hasUnusedHeldLoudspeaker(entity);
	}

	/**
	 * Marking the held loudspeaker as used happens as a side effect of this call, and the original
	 * stack is written only when that marking returns false.
	 */
	static boolean shouldWriteUsedFlagToOriginalStack(Entity entity) {
		return !OkkotsuCopiedTechniqueRules.markHeldLoudspeakerUsed(entity);
	}
}
