/*
 * Recognises the Okkotsu curse technique (id 5) with a Rika (10) or Return Rika (19) selection,
 * and the Rika skill id 510. The resolve methods turn a Return Rika selection into a forced true
 * flag; any other input keeps the caller's original flag.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.okkotsu;

public final class OkkotsuReturnRikaService {
    public static final int CURSE_TECHNIQUE_ID = 5;
    public static final int RIKA_SELECT = 10;
    public static final int RETURN_RIKA_SELECT = 19;
    public static final int RIKA_SKILL = 510;

    private OkkotsuReturnRikaService() {
    }

    public static boolean isReturnRikaSelection(int curseTechniqueId, int selectTechniqueId) {
        return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == RETURN_RIKA_SELECT;
    }

    public static boolean isRikaSelection(int curseTechniqueId, int selectTechniqueId) {
        return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == RIKA_SELECT;
    }

    /**
     * Passive Rika is the same test as Return Rika, so a plain Rika selection (10) is never
     * treated as passive.
     */
    public static boolean isPassiveRikaSelection(int curseTechniqueId, int selectTechniqueId) {
        return isReturnRikaSelection(curseTechniqueId, selectTechniqueId);
    }

    public static boolean isRikaSkill(int skillId) {
        return skillId == RIKA_SKILL;
    }

    /**
     * For example, technique 5 with selection 19 and original false gives true, while selection 10
     * returns original unchanged.
     */
    public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean original) {
        return isPassiveRikaSelection(curseTechniqueId, selectTechniqueId) || original;
    }

    public static boolean resolvePhysical(int curseTechniqueId, int selectTechniqueId, boolean original) {
        return isReturnRikaSelection(curseTechniqueId, selectTechniqueId) || original;
    }
}
