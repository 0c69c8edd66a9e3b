/*
 * Public entry points for the native start-technique procedure, each forwarding to
 * StartCursedTechniqueAdapterSupport. Before forwarding, they turn native PlayerVariables, effect
 * instances and items into the values the support class takes. Methods that need player state run
 * JjcPlayerStateAdapter.copyFrom on the native vars at each call. Effect checks compare the
 * effect's type with the native COOLDOWN_TIME and COOLDOWN_TIME_COMBAT effects to choose which
 * cooldown path applies. The Megumi shikigami adapter hooks in at two points: after the start
 * listeners run, and ahead of the started-effect suppression check.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.adapter.procedure.MegumiShikigamiCommandAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.progression.mastery.TechniqueUsageProgressionPolicy;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

public final class StartCursedTechniqueProcedureAdapter {
	private StartCursedTechniqueProcedureAdapter() {
	}

	public static String jjaGetTechniqueKeyOrString(Component component) { return StartCursedTechniqueAdapterSupport.techniqueKey(component); }
	public static double scaleCombatCooldownAttackSpeedPenalty(Entity entity, double exposureValue) { return StartCursedTechniqueAdapterSupport.scaleAttackSpeedPenalty(entity, exposureValue); }
	/**
	 * The support listeners run before the shikigami AI command is issued.
	 */
	public static void onTechniqueStarted(Entity entity) {
		StartCursedTechniqueAdapterSupport.onTechniqueStarted(entity);
		MegumiShikigamiCommandAdapter.issueNativeAiCommand(entity);
	}
	public static void enterTechniqueStartScope(Entity entity) { StartCursedTechniqueAdapterSupport.enterTechniqueStartScope(entity); }
	public static void exitTechniqueStartScope(Entity entity) { StartCursedTechniqueAdapterSupport.exitTechniqueStartScope(entity); }
	public static double getEffectiveCE(Entity entity, double value) { return StartCursedTechniqueAdapterSupport.effectiveCE(entity, value); }
	public static double resolveRuntimeTechniqueCost(Entity entity, double value) { return StartCursedTechniqueAdapterSupport.runtimeTechniqueCost(entity, value); }
	public static void refreshPlayerCEFormer(Entity entity) { StartCursedTechniqueAdapterSupport.refreshPlayerCEFormer(entity); }

	/**
	 * Returns the post-use counter only when the policy records technique use; otherwise the
	 * stored PlayerTechniqueUsedNumber is kept, so the native increment is dropped. For example,
	 * stored 10, afterNativeUse 11 and recordTechnique false give 10.
	 */
	public static double resolveTechniqueUsageValue(
			Entity entity,
			JujutsucraftModVariables.PlayerVariables vars,
			double afterNativeUse,
			boolean itemCastingSystemUsed) {
		final TechniqueUsageProgressionPolicy.Decision decision = StartCursedTechniqueAdapterSupport.techniqueUsageDecision(
				entity,
				JjcPlayerStateAdapter.copyFrom(vars),
				itemCastingSystemUsed);
		return decision.recordTechnique() ? afterNativeUse : vars.PlayerTechniqueUsedNumber;
	}

	public static void afterTechniqueUsage(
			Entity entity,
			JujutsucraftModVariables.PlayerVariables vars,
			double previousTechniqueUsedNumber,
			boolean itemCastingSystemUsed) {
		// The decision is rebuilt from vars at this point and only its recordPhysical flag is
		// used; the current counter is whatever vars.PlayerTechniqueUsedNumber holds when this is
		// called.
		final TechniqueUsageProgressionPolicy.Decision decision = StartCursedTechniqueAdapterSupport.techniqueUsageDecision(
				entity,
				JjcPlayerStateAdapter.copyFrom(vars),
				itemCastingSystemUsed);
		StartCursedTechniqueAdapterSupport.afterTechniqueUsage(
				entity,
				previousTechniqueUsedNumber,
				vars.PlayerTechniqueUsedNumber,
				decision.recordPhysical());
	}

	public static void queueTechniqueCost(
			Entity entity,
			JujutsucraftModVariables.PlayerVariables vars,
			boolean itemCastingSystemUsed,
			boolean noUseCursePower,
			double visibleSelectionCost) {
		StartCursedTechniqueAdapterSupport.queueTechniqueCost(
				entity,
				JjcPlayerStateAdapter.copyFrom(vars),
				itemCastingSystemUsed,
				noUseCursePower,
				visibleSelectionCost);
	}

	public static int scaleCooldownTimeDuration(Entity entity, int exposureValue) { return StartCursedTechniqueAdapterSupport.scaleCooldownTimeDuration(entity, exposureValue); }

	public static boolean shouldSuppressStartedCursedTechniqueEffect(Entity entity, MobEffectInstance effectInstance) {
		// The shikigami command check is evaluated first; when it finishes the start as a command,
		// neither the Kenjaku check nor the Yaga doll check is evaluated.
		return MegumiShikigamiCommandAdapter.shouldFinishAsCommand(entity, effectInstance)
				|| StartCursedTechniqueAdapterSupport.shouldSuppressStartedEffect(
						entity,
						effectInstance,
						shouldSuppressYagaDollPassiveCombatCooldown(entity, effectInstance));
	}

	public static int adjustStartedCooldownDuration(Entity entity, MobEffectInstance effectInstance, int exposureValue) {
		// A null entity, a null effect or any effect other than the two cooldowns passes the
		// duration through unchanged.
		if (entity == null || effectInstance == null || !isStartedCooldownEffect(effectInstance)) return exposureValue;
		return StartCursedTechniqueAdapterSupport.adjustStartedCooldownDuration(
				entity,
				effectInstance.m_19544_() == JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
				JjcTechniqueState.currentSkillId(entity),
				exposureValue);
	}

	public static int adjustPhysicalCombatCooldown(Entity entity, int exposureValue) { return StartCursedTechniqueAdapterSupport.adjustPhysicalCombatCooldown(entity, exposureValue); }

	public static void recordStartedTechniqueChargeKind(Entity entity, MobEffectInstance effectInstance) {
		// A null effect makes both flags false, so nothing is recorded.
		StartCursedTechniqueAdapterSupport.recordStartedTechniqueChargeKind(
				entity,
				effectInstance != null && effectInstance.m_19544_() == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(),
				effectInstance != null && effectInstance.m_19544_() == JujutsucraftModMobEffects.COOLDOWN_TIME.get());
	}

	public static double resolveStartedSkillValue(Entity entity, double currentSkill) { return StartCursedTechniqueAdapterSupport.resolveStartedSkillValue(entity, currentSkill); }
	public static MobEffectInstance resolveStartedCooldownEffect(Entity entity, MobEffectInstance effectInstance, int exposureValue) {
		return StartCursedTechniqueAdapterSupport.resolveStartedCooldownEffect(entity, effectInstance, exposureValue);
	}

	/**
	 * The effect is dereferenced, so it must be non-null; the result keeps its type, amplifier and
	 * three display flags but has a duration of zero.
	 */
	public static MobEffectInstance resolveSuppressedStartedEffect(MobEffectInstance effectInstance) {
		return new MobEffectInstance(
				effectInstance.m_19544_(),
				0,
				effectInstance.m_19564_(),
				effectInstance.m_19571_(),
				effectInstance.m_19572_(),
				effectInstance.m_19575_());
	}

	public static boolean shouldTreatItemUseAsUnavailable(Entity entity, boolean itemCastingSystemUsed) { return StartCursedTechniqueAdapterSupport.shouldTreatItemUseAsUnavailable(entity, itemCastingSystemUsed); }
	public static boolean allowSimpleDomainTechniqueUsedMastery(boolean nativeEntersDomain) { return StartCursedTechniqueAdapterSupport.allowSimpleDomainTechniqueUsedMastery(nativeEntersDomain); }

	public static Item resolveHeldLoudspeakerForTechniqueStart(Entity entity, Item fallback) {
		// Gives the native loudspeaker item when the support check finds an unused one held;
		// otherwise it gives the caller's fallback.
		return StartCursedTechniqueAdapterSupport.hasUnusedHeldLoudspeaker(entity)
				? JujutsucraftModItems.LOUDSPEAKER.get()
				: fallback;
	}

	public static boolean shouldWriteUsedFlagToOriginalStack(Entity entity) { return StartCursedTechniqueAdapterSupport.shouldWriteUsedFlagToOriginalStack(entity); }

	/**
	 * True only for a combat cooldown started while the current skill is one of the two ids
	 * accepted by isShortCooldownYagaDollSkill.
	 */
	private static boolean shouldSuppressYagaDollPassiveCombatCooldown(Entity entity, MobEffectInstance effectInstance) {
		return entity != null
				&& effectInstance != null
				&& effectInstance.m_19544_() == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()
				&& isShortCooldownYagaDollSkill(JjcTechniqueState.currentSkillId(entity));
	}

	private static boolean isStartedCooldownEffect(MobEffectInstance effectInstance) {
		return effectInstance.m_19544_() == JujutsucraftModMobEffects.COOLDOWN_TIME.get()
				|| effectInstance.m_19544_() == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();
	}

	private static boolean isShortCooldownYagaDollSkill(int skill) {
		return skill == 3307 || skill == 3316;
	}
}
