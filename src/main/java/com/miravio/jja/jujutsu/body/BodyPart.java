/*
 * Lists the body parts used by the body-health code, each with a string key and flags for core,
 * arm, leg and extra arm. The static lists give fixed subsets for iteration, and extraArmPair
 * links each standard arm with the extra arm on the same side.
 */
package com.miravio.jja.jujutsu.body;

import java.util.List;

import javax.annotation.Nullable;

public enum BodyPart {
    HEAD("head", true, false, false, false),
    TORSO("torso", true, false, false, false),
    RIGHT_ARM("right_arm", false, true, false, false),
    LEFT_ARM("left_arm", false, true, false, false),
    RIGHT_EXTRA_ARM("right_extra_arm", false, true, false, true),
    LEFT_EXTRA_ARM("left_extra_arm", false, true, false, true),
    RIGHT_LEG("right_leg", false, false, true, false),
    LEFT_LEG("left_leg", false, false, true, false);

    /**
     * Lists built by List.of cannot be modified, so the accessors below hand out the same
     * instances.
     */
    private static final List<BodyPart> STANDARD_PARTS = List.of(HEAD, TORSO, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG);
    private static final List<BodyPart> EXTRA_ARM_PARTS = List.of(RIGHT_EXTRA_ARM, LEFT_EXTRA_ARM);
    private static final List<BodyPart> STANDARD_ARM_PARTS = List.of(RIGHT_ARM, LEFT_ARM);

    private final String key;
    private final boolean core;
    private final boolean arm;
    private final boolean leg;
    private final boolean extraArm;

    BodyPart(String key, boolean core, boolean arm, boolean leg, boolean extraArm) {
        this.key = key;
        this.core = core;
        this.arm = arm;
        this.leg = leg;
        this.extraArm = extraArm;
    }

    public String key() {
        return key;
    }

    public boolean isCore() {
        return core;
    }

    public boolean isArm() {
        return arm;
    }

    public boolean isLeg() {
        return leg;
    }

    public boolean isExtraArm() {
        return extraArm;
    }

    /**
     * Every part except the two extra arms counts as standard, including head and torso.
     */
    public boolean isStandard() {
        return !extraArm;
    }

    /**
     * Head and torso belong to neither side, so both side checks return false for them.
     */
    public boolean isRightSide() {
        return this == RIGHT_ARM || this == RIGHT_EXTRA_ARM || this == RIGHT_LEG;
    }

    public boolean isLeftSide() {
        return this == LEFT_ARM || this == LEFT_EXTRA_ARM || this == LEFT_LEG;
    }

    /**
     * The pairing works both ways, for example RIGHT_ARM to RIGHT_EXTRA_ARM and back; head, torso
     * and legs return null.
     */
    @Nullable
    public BodyPart extraArmPair() {
        return switch (this) {
            case RIGHT_ARM -> RIGHT_EXTRA_ARM;
            case LEFT_ARM -> LEFT_EXTRA_ARM;
            case RIGHT_EXTRA_ARM -> RIGHT_ARM;
            case LEFT_EXTRA_ARM -> LEFT_ARM;
            default -> null;
        };
    }

    public static List<BodyPart> standardParts() {
        return STANDARD_PARTS;
    }

    public static List<BodyPart> extraArmParts() {
        return EXTRA_ARM_PARTS;
    }

    public static List<BodyPart> standardArmParts() {
        return STANDARD_ARM_PARTS;
    }

    /**
     * Scans all values, comparing keys exactly and case-sensitively; an unknown key or null
     * returns null.
     */
    @Nullable
    public static BodyPart fromKey(String key) {
        for (BodyPart bodyPart : values()) {
            if (bodyPart.key.equals(key)) {
                return bodyPart;
            }
        }
        return null;
    }
}
