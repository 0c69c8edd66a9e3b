/*
 * Counts usable arms and legs so a TechniqueBodyRequirement can be tested against them. Players
 * take their arm count from PlayerHandState. Other living entities count their right and left arms
 * through JjaBodyHealthApi, adding the extra arms when twinned-body marked and the extra arms are
 * not in use. Legs are counted from the two leg parts in both paths.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.feature.jja.traits.JjaTraitsApi;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * usableLegs ranges from 0 to 2; usableArms can reach 4 on the non-player path with extra arms.
 */
public record TechniqueBodyPartAvailability(int usableArms, int usableLegs) {
	public static TechniqueBodyPartAvailability resolve(@Nullable Player player, boolean extraArmsUsed) {
		// The player may be null; it is handed on to PlayerHandState and JjaBodyHealthApi as is.
		PlayerHandState handState = PlayerHandState.resolve(player, extraArmsUsed);
		return new TechniqueBodyPartAvailability(handState.usableArmCount(), countUsableLegs(player));
	}

	public static TechniqueBodyPartAvailability resolve(@Nullable LivingEntity entity, boolean extraArmsUsed) {
		if (entity instanceof Player player) {
			return resolve(player, extraArmsUsed);
		}
		// A null entity also reaches this branch, since instanceof is false for null.
		int usableArms = countUsableParts(
				JjaBodyHealthApi.isPartUsable(entity, BodyPart.RIGHT_ARM),
				JjaBodyHealthApi.isPartUsable(entity, BodyPart.LEFT_ARM));
		// For example, a marked entity with its extra arms not in use, a usable right arm and both
		// extra arms usable gets 3.
		if (!extraArmsUsed && JjaTraitsApi.isTwinnedBodyMarked(entity)) {
			usableArms += countUsableParts(
					JjaBodyHealthApi.isPartUsable(entity, BodyPart.RIGHT_EXTRA_ARM),
					JjaBodyHealthApi.isPartUsable(entity, BodyPart.LEFT_EXTRA_ARM));
		}
		return resolve(usableArms,
				JjaBodyHealthApi.isPartUsable(entity, BodyPart.RIGHT_LEG),
				JjaBodyHealthApi.isPartUsable(entity, BodyPart.LEFT_LEG));
	}

	private static TechniqueBodyPartAvailability resolve(int usableArms, boolean rightLegUsable, boolean leftLegUsable) {
		// Math.max keeps the arm count from going below zero.
		return new TechniqueBodyPartAvailability(Math.max(usableArms, 0),
				countUsableParts(rightLegUsable, leftLegUsable));
	}

	/**
	 * Built from four flags with no extra arms, so both counts stay between 0 and 2.
	 */
	static TechniqueBodyPartAvailability resolve(boolean rightArmUsable, boolean leftArmUsable, boolean rightLegUsable,
			boolean leftLegUsable) {
		return new TechniqueBodyPartAvailability(
				countUsableParts(rightArmUsable, leftArmUsable),
				countUsableParts(rightLegUsable, leftLegUsable));
	}

	public boolean satisfies(TechniqueBodyRequirement requirement) {
		// A null requirement always counts as satisfied.
		return requirement == null || requirement.isSatisfied(usableArms, usableLegs);
	}

	private static int countUsableLegs(@Nullable Player player) {
		return countUsableParts(
				JjaBodyHealthApi.isPartUsable(player, BodyPart.RIGHT_LEG),
				JjaBodyHealthApi.isPartUsable(player, BodyPart.LEFT_LEG));
	}

	private static int countUsableParts(boolean rightUsable, boolean leftUsable) {
		int usableParts = 0;
		if (rightUsable) {
			usableParts++;
		}
		if (leftUsable) {
			usableParts++;
		}
		return usableParts;
	}
}
