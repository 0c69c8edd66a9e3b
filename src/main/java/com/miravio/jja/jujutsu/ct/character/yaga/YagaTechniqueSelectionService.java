/*
 * Holds the selection ids, skill ids and translation keys for Yaga's doll techniques; the service
 * dispatches on the skill ids.
 */
package com.miravio.jja.jujutsu.ct.character.yaga;

/**
 * Selection ids, skill ids and name keys for Yaga's doll techniques.
 */
final class YagaTechniqueSelectionService {

	public static final int CURSE_TECHNIQUE_ID = 33;

	/**
	 * The leading zeros make 005 and 007 octal literals, which equal 5 and 7, so a value such as
	 * 008 would not compile.
	 */
	public static final int DOLL_CREATION_SELECT = 005;
	/**
	 * Skill ids appear to join CURSE_TECHNIQUE_ID 33 with the two-digit selection number, so 33
	 * and 05 give 3305.
	 */
	public static final int DOLL_CREATION_SKILL = 3305;
	public static final String DOLL_CREATION_NAME_KEY = "jujutsu.technique.jja_yaga_doll_creation";

	public static final int DOLL_SUMMON_SELECT = 007;
	public static final int DOLL_SUMMON_SKILL = 3307;
	public static final String DOLL_SUMMON_NAME_KEY = "jujutsu.technique.jja_yaga_doll_summon";

	public static final int CANCEL_SELECT = 16;
	public static final int CANCEL_SKILL = 3316;
	public static final String CANCEL_NAME_KEY = "jujutsu.technique.cancel";

	private YagaTechniqueSelectionService() {
	}
}
