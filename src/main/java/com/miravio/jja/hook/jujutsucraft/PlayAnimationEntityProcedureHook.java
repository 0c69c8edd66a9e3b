/*
 * Rewrites a physical attack's animation name before it plays, and keeps mirror sync, strike
 * recording and twinned-body state in step with the name actually used.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;
import com.miravio.jja.feature.jja.technique.shared.activation.PhysicalAttackAnimationMirrorSyncService;
import com.miravio.jja.feature.jja.technique.shared.activation.PhysicalAttackArmResolver;

import net.minecraft.world.entity.Entity;

public final class PlayAnimationEntityProcedureHook {
	private PlayAnimationEntityProcedureHook() {
	}

	/**
	 * Resolves the animation first, so the mirror sync, the strike record, the twinned-body update
	 * and the return value all use the same resolved name.
	 */
	public static String resolveBodyHealthPhysicalAnimationName(Entity entity, String animationName) {
		PhysicalAttackArmResolver.AnimationResolution resolution = PhysicalAttackArmResolver
				.resolveAnimation(entity, animationName);
		PhysicalAttackAnimationMirrorSyncService.sync(entity, resolution);
		JjaCombatDamageApi.recordPhysicalStrikeAnimation(entity,
				resolution.animationName());
		PlayAnimationIfPossibleProcedureHook.updateTwinnedBodyTechniqueAnimationState(entity, resolution.animationName());
		return resolution.animationName();
	}
}
