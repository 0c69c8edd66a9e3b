/*
 * Holds the id, skill, cost and name key for selecting the return technique. Its skill id 310 lies
 * just past the cursed speech range of 305 to 309, so no id passes both isReturnSkill and
 * isCursedSpeechSkill.
 */
package com.miravio.jja.jujutsu.ct.character.inumaki;

import net.minecraft.world.entity.Entity;

public final class InumakiTechniqueSelectionService {
    public static final int CURSE_TECHNIQUE_ID = 3;
    public static final int RETURN_SELECT = 10;
    public static final int RETURN_SKILL = 310;
    public static final double RETURN_COST = 150.0D;
    public static final String RETURN_NAME_KEY = "jujutsu.technique.jja_inumaki_return";

    private InumakiTechniqueSelectionService() {
    }

    public static boolean canSelectReturn(Entity entity) {
        return true;
    }

    public static boolean isReturnSkill(int skillId) {
        return skillId == RETURN_SKILL;
    }
}
