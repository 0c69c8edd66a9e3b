/*
 * Picks which hand swings for skills 105 and 106. The requested hand is mapped to an animation arm
 * using the main arm from m_5737_. PhysicalAttackArmResolver then picks an arm from
 * PlayerHandState, and that arm is mapped back to a hand. Non-players, a null requested hand and
 * every other skill get the requested hand back unchanged.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.feature.jja.technique.shared.activation.PhysicalAttackArmResolver.AnimationArm;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TechniqueCastingHandResolver {
	private static final int DISMANTLE_SKILL_ID = 105;
	private static final int CLEAVE_SKILL_ID = 106;

	private TechniqueCastingHandResolver() {
	}

	public static InteractionHand resolveSwingHand(@Nullable Entity entity, InteractionHand requestedHand) {
		if (!(entity instanceof Player player) || requestedHand == null || !usesSingleFreeHand(TechniqueSkillResolver.resolveCurrentSkillId(entity))) {
			return requestedHand;
		}

		AnimationArm requestedArm = armForHand(player.m_5737_(), requestedHand);
		// Passes false for heldItemAllowed, so a swing for these skills is never routed to a hand
		// holding an item.
		AnimationArm resolvedArm = resolvePhysicalAnimationArm(
				player,
				TechniqueSkillResolver.resolveCurrentSkillId(entity),
				requestedArm,
				false);
		return handForArm(player.m_5737_(), resolvedArm);
	}

	public static PhysicalAttackArmResolver.AnimationArm resolvePhysicalAnimationArm(LivingEntity entity, int skillId,
																					 PhysicalAttackArmResolver.AnimationArm requestedArm,
																					 boolean heldItemAllowed) {
		PlayerHandState handState = PlayerHandState.resolve(entity);
		// For 105 and 106 the resolver is told held items are not allowed, whatever
		// heldItemAllowed says.
		boolean requireFreePhysicalHand = usesSingleFreeHand(skillId);
		return PhysicalAttackArmResolver.resolveStandardAnimationArm(
				handState,
				requestedArm,
				heldItemAllowed && !requireFreePhysicalHand);
	}

	static boolean usesSingleFreeHand(int skillId) {
		return skillId == DISMANTLE_SKILL_ID || skillId == CLEAVE_SKILL_ID;
	}

	/**
	 * The main hand maps to the main arm's side and the off hand to the opposite side; for
	 * example, a LEFT main arm with OFF_HAND gives RIGHT.
	 */
	private static AnimationArm armForHand(HumanoidArm mainArm, InteractionHand hand) {
		if (hand == InteractionHand.MAIN_HAND) {
			return mainArm == HumanoidArm.LEFT ? AnimationArm.LEFT : AnimationArm.RIGHT;
		}
		return mainArm == HumanoidArm.LEFT ? AnimationArm.RIGHT : AnimationArm.LEFT;
	}

	private static InteractionHand handForArm(HumanoidArm mainArm, AnimationArm arm) {
		// Inverse of armForHand: only an arm on the main arm's side gives MAIN_HAND. For example,
		// a RIGHT main arm with LEFT gives OFF_HAND, as does any other combination.
		boolean resolvedMainArm = mainArm == HumanoidArm.RIGHT && arm == AnimationArm.RIGHT
				|| mainArm == HumanoidArm.LEFT && arm == AnimationArm.LEFT;
		return resolvedMainArm ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
	}
}
