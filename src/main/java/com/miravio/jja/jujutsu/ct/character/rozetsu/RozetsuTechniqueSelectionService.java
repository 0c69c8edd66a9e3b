/*
 * Constants for technique family 43. CANCEL_SKILL uses the family * 100 + select encoding, so 43 *
 * 100 + 10 = 4310, and CANCEL_NAME_KEY is the translation key for that entry.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

final class RozetsuTechniqueSelectionService {
    public static final int CURSE_TECHNIQUE_ID = 43;
    public static final int NORMAL_SUMMON_SELECT = 5;
    public static final int VESSEL_SUMMON_SELECT = 6;
    public static final int CANCEL_SELECT = 10;
    public static final int CANCEL_SKILL = CURSE_TECHNIQUE_ID * 100 + CANCEL_SELECT;
    public static final String CANCEL_NAME_KEY = "jujutsu.technique.cancel";

    private RozetsuTechniqueSelectionService() {
    }
}
