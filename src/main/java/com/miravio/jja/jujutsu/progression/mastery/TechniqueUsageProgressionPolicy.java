/*
 * Decides which usage counters a skill use records. Item uses and active skills record technique
 * usage, plus physical usage when flagged; passive skills record technique usage only for skill
 * 705.
 */
package com.miravio.jja.jujutsu.progression.mastery;

public final class TechniqueUsageProgressionPolicy {
	private static final int KASHIMO_LIGHTNING_SKILL = 705;

	private TechniqueUsageProgressionPolicy() {
	}

	public static Decision resolve(int skillId, boolean itemUse, boolean passive, boolean physical) {
		if (itemUse) {
			return new Decision(true, physical);
		}

		if (!passive) {
			return new Decision(true, physical);
		}

		return new Decision(skillId == KASHIMO_LIGHTNING_SKILL, false);
	}

	public record Decision(boolean recordTechnique, boolean recordPhysical) {
	}
}
