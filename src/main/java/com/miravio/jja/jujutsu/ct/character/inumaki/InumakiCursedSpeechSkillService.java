/*
 * Tells whether a skill id is cursed speech: the inclusive range 305 to 309 (five ids), which
 * leaves out the return skill 310.
 */
package com.miravio.jja.jujutsu.ct.character.inumaki;

final class InumakiCursedSpeechSkillService {
    public static final int FIRST_CURSED_SPEECH_SKILL = 305;
    public static final int LAST_CURSED_SPEECH_SKILL = 309;

    private InumakiCursedSpeechSkillService() {
    }

    public static boolean isCursedSpeechSkill(int skillId) {
        return skillId >= FIRST_CURSED_SPEECH_SKILL && skillId <= LAST_CURSED_SPEECH_SKILL;
    }
}
