package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.selection.JjaAddonTechniqueSelectionCatalog;

/**
 * Looks up the policy of a skill id (technique * 100 + selection). The mod's own addon skills
 * carry their free-hand count in the addon catalog; every other skill is unrestricted.
 */
final class TechniqueSkillPolicyCatalog {
    private TechniqueSkillPolicyCatalog() {
    }

    /**
     * Never null. An addon skill that needs hands also loses the held-item damage bonus.
     */
    static TechniqueSkillPolicy resolve(int skillId) {
        Integer requiredFreeHands = JjaAddonTechniqueSelectionCatalog.resolveRequiredFreeHands(skillId);
        if (requiredFreeHands == null || requiredFreeHands <= 0) {
            return TechniqueSkillPolicy.unrestricted();
        }
        return TechniqueSkillPolicy.requiringFreeHands(requiredFreeHands);
    }
}
