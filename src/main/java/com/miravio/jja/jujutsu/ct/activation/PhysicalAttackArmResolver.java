/*
 * Chooses which arm an attack animation uses, and how to play it, when the requested arm may not
 * be available. resolveAnimation parses the name into a descriptor holding an arm and an
 * opposite-side name. It then asks TechniqueCastingHandResolver for the arm to use, given the
 * current skill and whether the animation is a sword one. When the arm changes, it switches to an
 * authored opposite animation if one is listed; otherwise it keeps the name and flags it for
 * render mirroring. The resolveStandardAnimationArm overloads provide a plain rule: try the
 * requested arm, then its opposite.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.combat.hand.PlayerHandState;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class PhysicalAttackArmResolver {

    /**
     * Step animations have a side in their name but are never re-armed, because fromAnimationName
     * returns null for them.
     */
    private static final Set<String> DIRECTIONAL_MOVEMENT_ANIMATION_NAMES = Set.of(
            "step_left",
            "step_right"
    );

    /**
     * Only names in this set count as real opposite animations. Any other derived opposite name
     * falls back to mirroring the original clip.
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
            "sword_overhead2"
    );

    private PhysicalAttackArmResolver() {
    }

    public static String resolveAnimationName(@Nullable Entity entity, @Nullable String animationName) {
        return resolveAnimation(entity, animationName).animationName();
    }

    public static AnimationResolution resolveAnimation(@Nullable Entity entity, @Nullable String animationName) {
        // Non-living entities and null or empty names pass through unchanged with every flag
        // false, so no mirror state is synced.
        if (!(entity instanceof LivingEntity livingEntity) || animationName == null || animationName.isEmpty()) {
            return new AnimationResolution(animationName, false, false, false);
        }

        AnimationDescriptor descriptor = AnimationDescriptor.fromAnimationName(animationName);
        if (descriptor == null) {
            // A name with no recognised side keeps its name but still sets syncMirrorState, so
            // clients receive an explicit unmirrored state.
            return new AnimationResolution(animationName, false, true, false);
        }

        AnimationArm resolvedArm = TechniqueCastingHandResolver.resolvePhysicalAnimationArm(
                livingEntity,
                TechniqueSkillResolver.resolveCurrentSkillId(entity),
                descriptor.arm(),
                isWeaponAnimation(animationName)
        );
        boolean changedArm = resolvedArm != descriptor.arm();

        if (!changedArm) {
            return new AnimationResolution(animationName, false, true, false);
        }

        String resolvedAnimationName = resolveAuthoredOppositeName(descriptor);
        // Equal names mean no authored opposite exists, so the same clip is rendered mirrored. For
        // example, right_hook resolved to LEFT stays right_hook with mirrored and mirrorToLeft
        // both true. punch_right becomes punch_left and is not mirrored.
        boolean renderMirror = resolvedAnimationName.equals(animationName);
        return new AnimationResolution(
                resolvedAnimationName,
                renderMirror,
                true,
                renderMirror && resolvedArm == AnimationArm.LEFT
        );
    }

    static AnimationArm resolveStandardAnimationArm(
            PlayerHandState handState,
            AnimationArm requestedArm
    ) {
        return resolveStandardAnimationArm(handState, requestedArm, false);
    }

    static AnimationArm resolveStandardAnimationArm(
            PlayerHandState handState,
            AnimationArm requestedArm,
            boolean heldItemAllowed
    ) {
        // A missing hand state or arm returns requestedArm unchanged, and that arm may itself be
        // null.
        if (handState == null || requestedArm == null) {
            return requestedArm;
        }
        if (isUsableArm(handState, requestedArm, heldItemAllowed)) {
            return requestedArm;
        }

        AnimationArm fallback = requestedArm.opposite();
        if (isUsableArm(handState, fallback, heldItemAllowed)) {
            return fallback;
        }
        // When neither arm is usable, the requested arm is kept instead of signalling a failure.
        return requestedArm;
    }

    private static boolean isUsableArm(PlayerHandState handState, AnimationArm arm, boolean heldItemAllowed) {
        // When a held item is allowed, arm usability decides. Otherwise the free-hand checks are
        // used instead.
        if (heldItemAllowed) {
            return arm == AnimationArm.RIGHT ? handState.rightArmUsable() : handState.leftArmUsable();
        }
        return arm == AnimationArm.RIGHT ? handState.isRightHandFree() : handState.isLeftHandFree();
    }

    private static boolean isWeaponAnimation(String animationName) {
        // Sword animations are detected by prefix only, as in sword_overhead.
        return animationName.startsWith("sword_");
    }

    private static String resolveAuthoredOppositeName(AnimationDescriptor descriptor) {
        String oppositeName = descriptor.oppositeAnimationName();
        if (oppositeName != null && AUTHORED_OPPOSITE_ANIMATION_NAMES.contains(oppositeName)) {
            return oppositeName;
        }
        return descriptor.animationName();
    }

    public enum AnimationArm {
        RIGHT,
        LEFT;

        AnimationArm opposite() {
            return this == RIGHT ? LEFT : RIGHT;
        }
    }

    /**
     * mirrored asks clients to flip the clip. mirrorToLeft is true only when mirrored is true and
     * the resolved arm is LEFT.
     */
    public record AnimationResolution(
            @Nullable String animationName,
            boolean mirrored,
            boolean syncMirrorState,
            boolean mirrorToLeft
    ) {
    }

    record AnimationDescriptor(
            String animationName,
            AnimationArm arm,
            @Nullable String oppositeAnimationName
    ) {

        @Nullable
        static AnimationDescriptor fromAnimationName(String animationName) {
            if (DIRECTIONAL_MOVEMENT_ANIMATION_NAMES.contains(animationName)) {
                return null;
            }

            // Suffix forms are checked before prefix forms, so right_jab_left is read as a LEFT
            // animation whose opposite is right_jab_right.
            if (animationName.endsWith("_right")) {
                return new AnimationDescriptor(
                        animationName,
                        AnimationArm.RIGHT,
                        replaceSuffix(animationName, "_right", "_left")
                );
            }
            if (animationName.endsWith("_left")) {
                return new AnimationDescriptor(
                        animationName,
                        AnimationArm.LEFT,
                        replaceSuffix(animationName, "_left", "_right")
                );
            }
            if (animationName.startsWith("right_")) {
                return new AnimationDescriptor(
                        animationName,
                        AnimationArm.RIGHT,
                        "left_" + animationName.substring("right_".length())
                );
            }
            if (animationName.startsWith("left_")) {
                return new AnimationDescriptor(
                        animationName,
                        AnimationArm.LEFT,
                        "right_" + animationName.substring("left_".length())
                );
            }

            // The overhead pairs have no side word, so they are listed explicitly. The plain name
            // counts as right and the 2 variant as left.
            return switch (animationName) {
                case "punch_overhead" -> new AnimationDescriptor(animationName, AnimationArm.RIGHT, "punch_overhead2");
                case "sword_overhead" -> new AnimationDescriptor(animationName, AnimationArm.RIGHT, "sword_overhead2");
                case "punch_overhead2" -> new AnimationDescriptor(animationName, AnimationArm.LEFT, "punch_overhead");
                case "sword_overhead2" -> new AnimationDescriptor(animationName, AnimationArm.LEFT, "sword_overhead");
                default -> null;
            };
        }

        private static String replaceSuffix(String animationName, String suffix, String replacement) {
            // For example, kick_right with suffix _right and replacement _left yields kick_left.
            return animationName.substring(0, animationName.length() - suffix.length()) + replacement;
        }
    }
}
