/*
 * Pure static rules for a fist technique with ID 22: they hide some selections, make selection 5
 * free and passive, detect a finished punch swing, map skill and charge to combo branches and
 * costs, and swap skill IDs while the right mouse is held. Every method works only from its
 * arguments, except resetReplacementCounters, which writes into the tag it is given.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.jinichi;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class JinichiFistRules {
	public static final int CURSE_TECHNIQUE_ID = 22;
	public static final int FIST_SELECT = 5;

	enum FistComboBranch {
		NONE,
		SMALL_FIST,
		BIG_FIST,
		VERTICAL_FALL,
		STORM,
		TOTALITY
	}

	private JinichiFistRules() {}

	/**
	 * Only selections 7, 8 and 10 of technique 22 are hidden; any other technique keeps all of its
	 * selections.
	 */
	public static boolean shouldHideSelection(int technique, int selectSkillId) {
		return technique == CURSE_TECHNIQUE_ID
				&& (selectSkillId == 0x7 || selectSkillId == 0x8 || selectSkillId == 0xA);
	}

	public static boolean shouldUsePassiveFistDecision(int technique, int selectSkillId) {
		return technique == CURSE_TECHNIQUE_ID && selectSkillId == FIST_SELECT;
	}

	/**
	 * This shares its test with resolvePassive, so the fist selection is free and passive
	 * together; technique 22 with selection 5 and cost 30 gives 0, and anything else returns the
	 * cost unchanged.
	 */
	public static double resolveBaseCost(int technique, int selectSkillId, double baseCost) {
		return shouldUsePassiveFistDecision(technique, selectSkillId) ? 0.0D : baseCost;
	}

	public static boolean resolvePassive(int technique, int selectSkillId, boolean passive) {
		return shouldUsePassiveFistDecision(technique, selectSkillId) || passive;
	}

	/**
	 * True only when the swing crosses to exactly 1.0: 0.8 then 1.0 gives true, but 1.0 then 1.0
	 * gives false, so a swing held at full counts once.
	 */
	public static boolean isActualPunchAttack(double previousAttackTime, double attackTime) {
		return previousAttackTime < 1.0D && Double.compare(attackTime, 1.0D) == 0;
	}

	/**
	 * A disabled combo returns NONE for any skill; charge only matters for skills 0 and 1, and
	 * skill 2 is always STORM.
	 */
	static FistComboBranch resolveBranch(int skillId, boolean fullyCharged, boolean enabled) {
		if (!enabled) {
			return FistComboBranch.NONE;
		}
		return switch (skillId) {
			case 0 -> fullyCharged ? FistComboBranch.VERTICAL_FALL : FistComboBranch.SMALL_FIST;
			case 1 -> fullyCharged ? FistComboBranch.TOTALITY : FistComboBranch.BIG_FIST;
			case 2 -> FistComboBranch.STORM;
			default -> FistComboBranch.NONE;
		};
	}

	static double branchBaseCost(FistComboBranch branch) {
		return switch (branch) {
			case SMALL_FIST -> 10.0D;
			case BIG_FIST -> 50.0D;
			case VERTICAL_FALL -> 100.0D;
			case STORM -> 250.0D;
			case TOTALITY -> 400.0D;
			case NONE -> 0.0D;
		};
	}

	/**
	 * The replacement IDs give the same costs as STORM, VERTICAL_FALL and TOTALITY in the enum
	 * overload; any other ID is free.
	 */
	public static double branchBaseCost(int skillId) {
		return switch (skillId) {
			case 2207 -> 250.0D;
			case 2208 -> 100.0D;
			case 2210 -> 400.0D;
			default -> 0.0D;
		};
	}

	public static int resolveReplacementSkill(
			int originalSkillId,
			boolean rightMouseDown,
			boolean leftMouseDown,
			boolean pressZ,
			boolean isItem) {
		// Without the right mouse held, no swap happens.
		if (!rightMouseDown) {
			return originalSkillId;
		}
		return switch (originalSkillId) {
			// Example: 2200 with right mouse, no left mouse and Z pressed becomes 2208; if the
			// left mouse is also down it stays 2200.
			case 2200 -> !leftMouseDown && pressZ ? 2208 : originalSkillId;
			case 2201 -> !leftMouseDown && pressZ ? 2210 : originalSkillId;
			case 2202 -> isItem ? 2207 : originalSkillId;
			default -> originalSkillId;
		};
	}

	public static void resetReplacementCounters(CompoundTag customData, double resetAttackTime) {
		customData.m_128347_("cnt1", 0.0D);
		customData.m_128347_("cnt2", 0.0D);
		customData.m_128347_("cnt3", 0.0D);
		customData.m_128347_("cnt4", 0.0D);
		customData.m_128347_("cnt5", 0.0D);
		// cnt6 takes the given attack time rather than zero; the other counters and the Z flag are
		// cleared.
		customData.m_128347_("cnt6", resetAttackTime);
		customData.m_128347_("cnt7", 0.0D);
		customData.m_128379_("PRESS_Z", false);
	}

	public static float resolveSmallFistYawOffset(boolean forwardOnly, RandomSource random) {
		// Forward-only gives no offset; otherwise a random yaw between -45 and 45 degrees.
		return forwardOnly ? 0.0F : Mth.m_216283_(random, -45.0F, 45.0F);
	}
}
