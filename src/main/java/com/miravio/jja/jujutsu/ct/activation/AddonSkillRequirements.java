/*
 * Forwards a skill id's free-hand requirement lookup to the addon technique selection catalog and
 * returns its Integer as is.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.selection.JjaAddonTechniqueSelectionCatalog;

final class AddonSkillRequirements {

    private AddonSkillRequirements() {
    }

    static Integer resolveRequiredFreeHands(int skillId) {
        return JjaAddonTechniqueSelectionCatalog.resolveRequiredFreeHands(skillId);
    }
}
