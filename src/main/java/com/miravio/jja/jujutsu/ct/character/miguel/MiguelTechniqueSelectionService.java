/*
 * Shared constants for Miguel's technique 30. They give the selection numbers and skill ids for
 * Prayer Song and the dodge, pairing 5 with 3005 and 19 with 3019, plus Prayer Song's base cost
 * and the dodge's name key.
 */
package com.miravio.jja.jujutsu.ct.character.miguel;

final class MiguelTechniqueSelectionService {

    private MiguelTechniqueSelectionService() {
    }

    public static final int CURSE_TECHNIQUE_ID = 30;
    public static final int PRAYER_SONG_SELECT = 5;
    public static final int DODGE_SELECT = 19;
    public static final double PRAYER_SONG_BASE_COST = 0.0D;
    public static final int PRAYER_SONG_SKILL = 3005;
    public static final int DODGE_SKILL = 3019;
    public static final String DODGE_NAME_KEY = "jujutsu.technique.jja_miguel_dodge";
}
