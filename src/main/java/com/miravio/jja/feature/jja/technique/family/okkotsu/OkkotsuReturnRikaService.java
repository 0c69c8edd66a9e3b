/*
 * Recognises Okkotsu (curse technique 5) selections for Rika (10) and Return Rika (19), and the
 * started Rika skill id 510. It can also force the passive and physical flags on for the Return
 * Rika selection.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

public final class OkkotsuReturnRikaService {
	public static final int CURSE_TECHNIQUE_ID = 5;
	public static final int RIKA_SELECT = 10;
	public static final int RIKA_SKILL = 510;
	public static final int RETURN_RIKA_SELECT = 19;

	private OkkotsuReturnRikaService() {
	}

	public static boolean isReturnRikaSelection(int curseTechniqueId, int selectTechniqueId) {
		return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == RETURN_RIKA_SELECT;
	}

	public static boolean isRikaSelection(int curseTechniqueId, int selectTechniqueId) {
		return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == RIKA_SELECT;
	}

	public static boolean isPassiveRikaSelection(int curseTechniqueId, int selectTechniqueId) {
		return isReturnRikaSelection(curseTechniqueId, selectTechniqueId);
	}

	public static boolean isRikaSkill(int skillId) {
		return skillId == RIKA_SKILL;
	}

	/**
	 * Both resolvers OR into the caller's value, so they can only turn false into true: (5, 19)
	 * always gives true, and any other pair returns original.
	 */
	public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean original) {
		return isPassiveRikaSelection(curseTechniqueId, selectTechniqueId) || original;
	}

	public static boolean resolvePhysical(int curseTechniqueId, int selectTechniqueId, boolean original) {
		return isReturnRikaSelection(curseTechniqueId, selectTechniqueId) || original;
	}
}
