/*
 * Holds the Rozetsu curse technique ID and selection, cancel-skill and cancel-name constants;
 * RozetsuSummonAvailabilitySyncService checks the active technique against CURSE_TECHNIQUE_ID.
 */
package com.miravio.jja.feature.jja.technique.family.rozetsu;

public final class RozetsuTechniqueSelectionService {
    public static final int CURSE_TECHNIQUE_ID = 43;
    public static final int NORMAL_SUMMON_SELECT = 5;
    public static final int VESSEL_SUMMON_SELECT = 6;
    public static final int CANCEL_SELECT = 10;
    public static final int CANCEL_SKILL = 4310;
    public static final String CANCEL_NAME_KEY = "jujutsu.technique.cancel";

    private RozetsuTechniqueSelectionService() {
    }
}
