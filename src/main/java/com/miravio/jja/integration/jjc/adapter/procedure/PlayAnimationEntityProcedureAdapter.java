/*
 * Resolves the animation for a physical attack, then passes the resolved name, in order, to mirror
 * sync, strike recording and twinned-body state before returning it.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.PhysicalStrikeInput;
import com.miravio.jja.jujutsu.ct.activation.PhysicalAttackAnimationMirrorSyncService;
import com.miravio.jja.jujutsu.ct.activation.PhysicalAttackArmResolver;

import net.minecraft.world.entity.Entity;

public final class PlayAnimationEntityProcedureAdapter {
	private PlayAnimationEntityProcedureAdapter() {
	}

	public static String resolveBodyHealthPhysicalAnimationName(Entity entity, String animationName) {
		PhysicalAttackArmResolver.AnimationResolution resolution = PhysicalAttackArmResolver.resolveAnimation(entity, animationName);
		PhysicalAttackAnimationMirrorSyncService.sync(entity, resolution);
		PhysicalStrikeInput.record(entity, resolution.animationName());
		// This step is the only difference from the same-named method in
		// PlayAnimationIfPossibleProcedureAdapter.
		PlayAnimationIfPossibleProcedureAdapter.updateTwinnedBodyTechniqueAnimationState(entity, resolution.animationName());
		return resolution.animationName();
	}

}
