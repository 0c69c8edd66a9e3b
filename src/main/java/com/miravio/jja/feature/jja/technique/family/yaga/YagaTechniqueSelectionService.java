/*
 * Pairs each Yaga selection slot with a skill id and a string key. Each skill id equals
 * CURSE_TECHNIQUE_ID * 100 plus its slot: 33 * 100 + 5 = 3305, and likewise 3307 and 3316.
 */
package com.miravio.jja.feature.jja.technique.family.yaga;

public final class YagaTechniqueSelectionService {
	public static final int CURSE_TECHNIQUE_ID = 33;

	public static final int DOLL_CREATION_SELECT = 5;
	public static final int DOLL_CREATION_SKILL = 3305;
	public static final String DOLL_CREATION_NAME_KEY = "jujutsu.technique.jja_yaga_doll_creation";

	public static final int DOLL_SUMMON_SELECT = 7;
	public static final int DOLL_SUMMON_SKILL = 3307;
	public static final String DOLL_SUMMON_NAME_KEY = "jujutsu.technique.jja_yaga_doll_summon";

	public static final int CANCEL_SELECT = 16;
	public static final int CANCEL_SKILL = 3316;
	public static final String CANCEL_NAME_KEY = "jujutsu.technique.cancel";

	private YagaTechniqueSelectionService() {
	}
}
