/*
 * Sorts integer skill ids into basic physical attacks and combat physical techniques; a skill is
 * physical if it is in either group.
 */
package com.miravio.jja.combat.damage;

public final class PhysicalAttackSkillClassification {
	private PhysicalAttackSkillClassification() {
	}

	public static boolean isPhysicalTechniqueSkill(int skillId) {
		return isBasicPhysicalAttackSkill(skillId) || isCombatPhysicalTechniqueSkill(skillId);
	}

	public static boolean isBasicPhysicalAttackSkill(int skillId) {
		// floorMod keeps the remainder in 0..99 even for negative ids, so 4201 gives 1 and -99
		// gives 1, and both count as basic.
		int select = Math.floorMod(skillId, 100);
		return select == 0 || select == 1 || select == 2;
	}

	public static boolean isCombatPhysicalTechniqueSkill(int skillId) {
		// The range is inclusive, so exactly the ids 4203, 4204, 4205 and 4206 qualify.
		return skillId >= 4203 && skillId <= 4206;
	}
}
