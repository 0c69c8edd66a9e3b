/*
 * Treats skill ids 305 through 309, inclusive at both ends, as cursed speech, so 304 and 310 fall
 * outside.
 */
package com.miravio.jja.feature.jja.technique.family.inumaki;

public final class InumakiCursedSpeechSkillService {
	public static final int FIRST_CURSED_SPEECH_SKILL = 305;
	public static final int LAST_CURSED_SPEECH_SKILL = 309;

	private InumakiCursedSpeechSkillService() {
	}

	public static boolean isCursedSpeechSkill(int skillId) {
		return skillId >= FIRST_CURSED_SPEECH_SKILL && skillId <= LAST_CURSED_SPEECH_SKILL;
	}
}
