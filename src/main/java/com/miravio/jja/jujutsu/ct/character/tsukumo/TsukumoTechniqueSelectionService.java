/*
 * Constants for the Tsukumo technique. The star rage service compares CURSE_TECHNIQUE_ID with the
 * active technique id and with Kenjaku ownership.
 */
package com.miravio.jja.jujutsu.ct.character.tsukumo;

final class TsukumoTechniqueSelectionService {
	public static final int CURSE_TECHNIQUE_ID = 9;
	public static final int GARUDA_RECALL_SELECT = 18;
	public static final int GARUDA_RECALL_SKILL = 918;
	public static final String GARUDA_RECALL_NAME_KEY = "jujutsu.technique.jja_tsukumo_garuda_recall";

	private TsukumoTechniqueSelectionService() {
	}
}
