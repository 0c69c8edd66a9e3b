/*
 * Picks which arm a physical attack animation plays on and how it is shown. resolveAnimation
 * parses the name into an arm and an opposite name, then asks TechniqueCastingHandResolver which
 * arm the current skill should use. When the arm changes, it either switches to an authored
 * opposite animation or keeps the name and flags it for mirrored rendering. The
 * AnimationResolution it builds is what PhysicalAttackAnimationMirrorSyncService sends, and
 * resolveStandardAnimationArm provides the usable-hand fallback rule on its own.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class PhysicalAttackArmResolver {
	/**
	 * Only these names may be swapped in as an opposite; for any other computed opposite, the
	 * original name is kept and mirrored instead.
	 */
	private static final Set<String> AUTHORED_OPPOSITE_ANIMATION_NAMES = Set.of(
			"kick_left",
			"kick_right",
			"punch_left",
			"punch_right",
			"punch_overhead",
			"punch_overhead2",
			"sword_to_left",
			"sword_to_right",
			"sword_overhead",
			"sword_overhead2",
			"step_left",
			"step_right");

	private PhysicalAttackArmResolver() {
	}

	public static String resolveAnimationName(@Nullable Entity entity, @Nullable String animationName) {
		return resolveAnimation(entity, animationName).animationName();
	}

	public static AnimationResolution resolveAnimation(@Nullable Entity entity, @Nullable String animationName) {
		// Non-living entities and null or empty names pass through with no mirroring and no sync.
		if (!(entity instanceof LivingEntity livingEntity) || animationName == null || animationName.isEmpty()) {
			return new AnimationResolution(animationName, false, false, false);
		}

		AnimationDescriptor descriptor = AnimationDescriptor.fromAnimationName(animationName);
		// Names with no arm marker keep their name but still request a sync, which sends an
		// unmirrored state.
		if (descriptor == null) {
			return new AnimationResolution(animationName, false, true, false);
		}

		// Names starting with "sword_" are flagged as weapon animations for the hand resolver.
		AnimationArm resolvedArm = TechniqueCastingHandResolver.resolvePhysicalAnimationArm(
				livingEntity,
				TechniqueSkillResolver.resolveCurrentSkillId(entity),
				descriptor.arm(),
				isWeaponAnimation(animationName));
		boolean changedArm = resolvedArm != descriptor.arm();
		if (!changedArm) {
			return new AnimationResolution(animationName, false, true, false);
		}

		// Example: "punch_right" moved to LEFT becomes "punch_left" with mirrored false.
		// "right_jab" moved to LEFT has no authored opposite, so it keeps its name and gets
		// mirrored true and mirrorToLeft true.
		String resolvedAnimationName = resolveAuthoredOppositeName(descriptor);
		boolean renderMirror = resolvedAnimationName.equals(animationName);
		return new AnimationResolution(
				resolvedAnimationName,
				renderMirror,
				true,
				renderMirror && resolvedArm == AnimationArm.LEFT);
	}

	static AnimationArm resolveStandardAnimationArm(PlayerHandState handState, AnimationArm requestedArm) {
		return resolveStandardAnimationArm(handState, requestedArm, false);
	}

	/**
	 * Keeps the requested arm if it is usable, else the opposite arm if that one is usable, else
	 * the requested arm anyway; null input returns requestedArm as is. Example: RIGHT requested
	 * with the right hand busy and the left hand free gives LEFT.
	 */
	static AnimationArm resolveStandardAnimationArm(PlayerHandState handState, AnimationArm requestedArm, boolean heldItemAllowed) {
		if (handState == null || requestedArm == null) {
			return requestedArm;
		}
		if (isUsableArm(handState, requestedArm, heldItemAllowed)) {
			return requestedArm;
		}

		AnimationArm fallback = requestedArm.opposite();
		return isUsableArm(handState, fallback, heldItemAllowed) ? fallback : requestedArm;
	}

	private static boolean isUsableArm(PlayerHandState handState, AnimationArm arm, boolean heldItemAllowed) {
		// With heldItemAllowed an arm only needs to be usable; without it, the hand-free checks
		// are used instead.
		if (heldItemAllowed) {
			return arm == AnimationArm.RIGHT ? handState.rightArmUsable() : handState.leftArmUsable();
		}
		return arm == AnimationArm.RIGHT ? handState.isRightHandFree() : handState.isLeftHandFree();
	}

	private static boolean isWeaponAnimation(String animationName) {
		return animationName.startsWith("sword_");
	}

	private static String resolveAuthoredOppositeName(AnimationDescriptor descriptor) {
		String oppositeName = descriptor.oppositeAnimationName();
		return oppositeName != null && AUTHORED_OPPOSITE_ANIMATION_NAMES.contains(oppositeName)
				? oppositeName
				: descriptor.animationName();
	}

	enum AnimationArm {
		RIGHT,
		LEFT;

		AnimationArm opposite() {
			return this == RIGHT ? LEFT : RIGHT;
		}
	}

	record AnimationDescriptor(String animationName, AnimationArm arm, @Nullable String oppositeAnimationName) {
		@Nullable
		static AnimationDescriptor fromAnimationName(String animationName) {
			// Suffix forms are tested before prefix forms, so "right_kick_left" reads as LEFT,
			// with opposite "right_kick_right".
			if (animationName.endsWith("_right")) {
				return new AnimationDescriptor(animationName, AnimationArm.RIGHT,
						replaceSuffix(animationName, "_right", "_left"));
			}
			if (animationName.endsWith("_left")) {
				return new AnimationDescriptor(animationName, AnimationArm.LEFT,
						replaceSuffix(animationName, "_left", "_right"));
			}
			if (animationName.startsWith("right_")) {
				return new AnimationDescriptor(animationName, AnimationArm.RIGHT,
						"left_" + animationName.substring("right_".length()));
			}
			if (animationName.startsWith("left_")) {
				return new AnimationDescriptor(animationName, AnimationArm.LEFT,
						"right_" + animationName.substring("left_".length()));
			}

			// Overhead names carry no side marker: the plain form counts as right and the "2" form
			// as left, and each names the other as its opposite.
			return switch (animationName) {
				case "punch_overhead" -> new AnimationDescriptor(animationName, AnimationArm.RIGHT, "punch_overhead2");
				case "sword_overhead" -> new AnimationDescriptor(animationName, AnimationArm.RIGHT, "sword_overhead2");
				case "punch_overhead2" -> new AnimationDescriptor(animationName, AnimationArm.LEFT, "punch_overhead");
				case "sword_overhead2" -> new AnimationDescriptor(animationName, AnimationArm.LEFT, "sword_overhead");
				default -> null;
			};
		}

		private static String replaceSuffix(String animationName, String suffix, String replacement) {
			// Example: "kick_right" with "_right" cut off and "_left" appended gives "kick_left".
			return animationName.substring(0, animationName.length() - suffix.length()) + replacement;
		}
	}

	/**
	 * mirrored means the kept animation is to be rendered flipped, syncMirrorState tells the sync
	 * service to send, and mirrorToLeft marks a flip onto the left arm.
	 */
	public record AnimationResolution(@Nullable String animationName, boolean mirrored, boolean syncMirrorState, boolean mirrorToLeft) {
	}
}
