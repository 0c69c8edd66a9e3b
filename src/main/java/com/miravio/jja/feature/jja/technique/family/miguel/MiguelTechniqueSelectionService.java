/*
 * Holds the ids and keys shared by the Miguel services: the technique id, its selection slots, the
 * matching skill ids and the prayer song's zero base cost.
 */
package com.miravio.jja.feature.jja.technique.family.miguel;

public final class MiguelTechniqueSelectionService {
	public static final int CURSE_TECHNIQUE_ID = 30;
	public static final int PRAYER_SONG_SELECT = 5;
	public static final int DODGE_SELECT = 19;

	public static final double PRAYER_SONG_BASE_COST = 0.0d;

	public static final int PRAYER_SONG_SKILL = 3005;
	public static final int DODGE_SKILL = 3019;

	public static final String DODGE_NAME_KEY = "jujutsu.technique.jja_miguel_dodge";

	private MiguelTechniqueSelectionService() {
	}
}
