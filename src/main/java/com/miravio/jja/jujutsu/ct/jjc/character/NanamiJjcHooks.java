/*
 * Static hooks for Nanami's line segment handling. All of them delegate to
 * NanamiLineSegmentService except resolveNativeSkillInput, which is computed here.
 * shouldToggleLineSegment feeds resolveNativeSkillInput: when the toggle check is true, the native
 * skill input becomes 0.0, and toggleLineSegmentAfterJjc runs the activation through the service.
 * The three before* hooks start automatic line segment handling ahead of different attack kinds.
 */
package com.miravio.jja.jujutsu.ct.jjc.character;

import com.miravio.jja.jujutsu.ct.character.nanami.NanamiLineSegmentService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class NanamiJjcHooks {
	private NanamiJjcHooks() {
	}

	public static boolean usesPassiveDecision(int paramType, int skillId) {
		return NanamiLineSegmentService.shouldUsePassiveLineSegmentDecision(paramType, skillId);
	}

	/**
	 * Returns the service's cost, which the caller uses in place of original.
	 */
	public static double resolveBaseCost(Entity entity, int paramType, int skillId, double original) {
		return NanamiLineSegmentService.resolveBaseCost(entity, paramType, skillId, original);
	}

	/**
	 * Skill lookups here use only paramType and skillId, with no entity.
	 */
	public static boolean resolvePassive(int paramType, int skillId, boolean original) {
		return NanamiLineSegmentService.resolvePassive(paramType, skillId, original);
	}

	public static boolean overridesDecision(Entity entity, int paramType, int skillId) {
		return NanamiLineSegmentService.shouldOverrideTechniqueDecision(entity, paramType, skillId);
	}

	public static void onTechniqueStarted(Entity entity) {
		NanamiLineSegmentService.onTechniqueStarted(entity);
	}

	public static boolean shouldToggleLineSegment(Entity entity) {
		return NanamiLineSegmentService.shouldHandleLineSegmentActivation(entity);
	}

	/**
	 * For example (true, 3.5) yields 0.0, and (false, 3.5) yields 3.5 unchanged.
	 */
	public static double resolveNativeSkillInput(boolean shouldToggle, double original) {
		return shouldToggle ? 0.0 : original;
	}

	public static void toggleLineSegmentAfterJjc(Entity entity) {
		NanamiLineSegmentService.handleLineSegmentActivation(entity);
	}

	public static void beforePhysicalHit(LevelAccessor world, Entity entity) {
		NanamiLineSegmentService.runAutoLineSegmentBeforePhysicalHit(world, entity);
	}

	public static void beforeJumpAttackDamage(LevelAccessor world, Entity entity) {
		NanamiLineSegmentService.runAutoLineSegmentBeforeJumpAttackDamage(world, entity);
	}

	/**
	 * The other two before* hooks have dedicated service methods, but this one goes through the
	 * general runAutoLineSegmentBeforeHit with the CONSECUTIVE attack kind.
	 */
	public static void beforeConsecutiveFinalHit(LevelAccessor world, Entity entity) {
		NanamiLineSegmentService.runAutoLineSegmentBeforeHit(
				world, entity, NanamiLineSegmentService.AutoLineSegmentAttack.CONSECUTIVE);
	}
}
