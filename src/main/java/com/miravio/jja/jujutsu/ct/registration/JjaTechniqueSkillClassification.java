/*
 * Static helper, never instantiated, that reports whether a skill id equals 1405 or 1406.
 */
package com.miravio.jja.jujutsu.ct.registration;

final class JjaTechniqueSkillClassification {
	private JjaTechniqueSkillClassification() {
	}

	public static boolean isHanamiWoodSkill(int skillId) {
		return skillId == 1405 || skillId == 1406;
	}
}
