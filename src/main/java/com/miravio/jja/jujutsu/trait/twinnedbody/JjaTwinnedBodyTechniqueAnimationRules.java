package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Which JJC animations belong to the extra arms alone. Extra-arm animations are named with an
 * "extra_arm" part; empty names and "reset" / "none" stop any animation.
 */
public final class JjaTwinnedBodyTechniqueAnimationRules {
    /**
     * Ticks an extra-arm animation keeps the extra arms busy on the server.
     */
    static final int EXTRA_ARM_ONLY_ANIMATION_TICKS = 20;

    private JjaTwinnedBodyTechniqueAnimationRules() {
    }

    public static boolean jjaIsAnimationReset(@Nullable String animationName) {
        String name = normalize(animationName);
        return name.isEmpty() || name.equals("reset") || name.equals("none") || name.equals("empty");
    }

    public static boolean jjaIsExtraArmOnlyAnimation(@Nullable String animationName) {
        String name = normalize(animationName);
        return name.contains("extra_arm") || name.contains("extraarm");
    }

    /**
     * 0 for animations that are not extra-arm only.
     */
    public static int jjaResolveServerExtraArmOnlyAnimationDurationTicks(@Nullable String animationName) {
        return jjaIsExtraArmOnlyAnimation(animationName) ? EXTRA_ARM_ONLY_ANIMATION_TICKS : 0;
    }

    private static String normalize(@Nullable String animationName) {
        return animationName == null ? "" : animationName.trim().toLowerCase(Locale.ROOT);
    }
}
