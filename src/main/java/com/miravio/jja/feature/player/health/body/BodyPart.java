/*
 * Lists the body regions, each with a string key and flags for core, arm, leg and extra arm. The
 * fixed lists split the six standard parts from the two extra arms. extraArmPair links each
 * standard arm with the extra arm on the same side, in both directions.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.List;

import javax.annotation.Nullable;

public enum BodyPart {
	HEAD("head", true, false, false, false),
	TORSO("torso", true, false, false, false),
	RIGHT_ARM("rightArm", false, true, false, false),
	LEFT_ARM("leftArm", false, true, false, false),
	RIGHT_EXTRA_ARM("rightExtraArm", false, true, false, true),
	LEFT_EXTRA_ARM("leftExtraArm", false, true, false, true),
	RIGHT_LEG("rightLeg", false, false, true, false),
	LEFT_LEG("leftLeg", false, false, true, false);

	/**
	 * These List.of lists cannot be modified and are returned as they are, so every caller shares
	 * the same instances.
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
		return this.key;
	}

	public boolean isCore() {
		return this.core;
	}

	public boolean isArm() {
		return this.arm;
	}

	public boolean isLeg() {
		return this.leg;
	}

	public boolean isExtraArm() {
		return this.extraArm;
	}

	/**
	 * This is only the negation of extraArm, so head, torso and legs also count as standard.
	 */
	public boolean isStandard() {
		return !this.extraArm;
	}

	/**
	 * Head and torso return false from both side checks.
	 */
	public boolean isRightSide() {
		return this == RIGHT_ARM || this == RIGHT_EXTRA_ARM || this == RIGHT_LEG;
	}

	public boolean isLeftSide() {
		return this == LEFT_ARM || this == LEFT_EXTRA_ARM || this == LEFT_LEG;
	}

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
}
