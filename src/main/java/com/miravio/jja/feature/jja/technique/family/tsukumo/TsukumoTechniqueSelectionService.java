/*
 * Holds shared Tsukumo values: technique ID 9, Garuda recall selection 18, the skill value 918
 * that `TsukumoGarudaRecallService` matches, and the recall name key.
 */
package com.miravio.jja.feature.jja.technique.family.tsukumo;

/** Tsukumo-family technique IDs and names. */
public final class TsukumoTechniqueSelectionService {
	public static final int CURSE_TECHNIQUE_ID = 9;
	public static final int GARUDA_RECALL_SELECT = 18;
	public static final int GARUDA_RECALL_SKILL = 918;
	public static final String GARUDA_RECALL_NAME_KEY = "jujutsu.technique.jja_tsukumo_garuda_recall";

	private TsukumoTechniqueSelectionService() {
	}
}
