/*
 * Keeps a server-side "technique animation active until" time for twinned-body entities and
 * resolves physical attack animation names. The two public overloads filter null input and run
 * only when m_5776_ is false. They then reach the private worker, which clears the state on a
 * reset animation or sets an expiry for extra-arm-only animations.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;
import com.miravio.jja.feature.jja.technique.shared.activation.PhysicalAttackAnimationMirrorSyncService;
import com.miravio.jja.feature.jja.technique.shared.activation.PhysicalAttackArmResolver;
import com.miravio.jja.feature.jja.traits.JjaTraitsApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.JjaTwinnedBodyTechniqueAnimationRules;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyTechniqueAnimationStateAccess;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class PlayAnimationIfPossibleProcedureHook {
	private PlayAnimationIfPossibleProcedureHook() {
	}

	/**
	 * Does nothing for null arguments or a world that is not a Level.
	 */
	public static void updateTwinnedBodyTechniqueAnimationState(LevelAccessor world, Entity entity, String animationName) {
		if (world == null || animationName == null || entity == null) {
			return;
		}
		if (world instanceof Level level && !level.m_5776_()) {
			updateTwinnedBodyTechniqueAnimationState(level, entity, animationName);
		}
	}

	public static void updateTwinnedBodyTechniqueAnimationState(Entity entity, String animationName) {
		// Uses the entity's own level, so callers without a world can still update the state.
		if (entity == null || animationName == null || entity.m_9236_().m_5776_()) {
			return;
		}
		updateTwinnedBodyTechniqueAnimationState(entity.m_9236_(), entity, animationName);
	}

	/**
	 * Shared worker; the callers have already checked that the arguments are non-null and that
	 * m_5776_ is false.
	 */
	private static void updateTwinnedBodyTechniqueAnimationState(
			Level level,
			Entity entity,
			String animationName) {
		// A reset animation clears the state for any entity, even an unmarked one, so the reset is
		// checked before the twinned-body mark.
		if (JjaTwinnedBodyTechniqueAnimationRules.jjaIsAnimationReset(animationName)) {
			TwinnedBodyTechniqueAnimationStateAccess.clearTechniqueAnimationActive(entity);
			return;
		}
		// Unmarked entities and animations that are not extra-arm-only leave the state unchanged.
		if (!JjaTraitsApi.isTwinnedBodyMarked(entity)
				|| !JjaTwinnedBodyTechniqueAnimationRules.jjaIsExtraArmOnlyAnimation(animationName)) {
			return;
		}

		int durationTicks = JjaTwinnedBodyTechniqueAnimationRules
				.jjaResolveServerExtraArmOnlyAnimationDurationTicks(animationName);
		// A zero or negative duration sets nothing.
		if (durationTicks <= 0) {
			return;
		}

		// Expiry is the current value of m_46467_ plus the duration. For example, 1000 plus 20
		// ticks gives 1020.
		long activeUntilGameTime = level.m_46467_() + durationTicks;
		TwinnedBodyTechniqueAnimationStateAccess.setTechniqueAnimationActive(entity, activeUntilGameTime);
	}

	/**
	 * Unlike the entity-procedure variant, this does not update the twinned-body state itself.
	 */
	public static String resolveBodyHealthPhysicalAnimationName(Entity entity, String animationName) {
		PhysicalAttackArmResolver.AnimationResolution resolution = PhysicalAttackArmResolver
				.resolveAnimation(entity, animationName);
		PhysicalAttackAnimationMirrorSyncService.sync(entity, resolution);
		JjaCombatDamageApi.recordPhysicalStrikeAnimation(entity,
				resolution.animationName());
		return resolution.animationName();
	}
}
