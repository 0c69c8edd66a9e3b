/*
 * Classifies a body's entity type id: curse-user bodies by a fixed path list, and human bodies
 * through the installed body-health access.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

final class KenjakuBodyHumanClassifier {
    private static final Set<String> CURSE_USER_BODY_PATHS = Set.of(
            "geto_suguru_curse_user",
            "curse_user",
            "curse_user_1",
            "q",
            "mimiko",
            "nanako",
            "negi_toshihisa",
            "larue",
            "miguel",
            "kumiya_juzo",
            "awasaka_jiro",
            "shigemo_haruta",
            "suda_manami",
            "bayer");

    private KenjakuBodyHumanClassifier() {
    }

    /**
     * A null id is passed on as null. This path needs the body-health access to be installed, or
     * it throws.
     */
    static boolean isHumanBody(@Nullable ResourceLocation entityTypeId) {
        return KenjakuBodyHealthAccess.isHumanEntityTypeId(entityTypeId == null ? null : entityTypeId.toString());
    }

    /**
     * True only for the jujutsucraft namespace with an exact listed path. A null id or any other
     * namespace gives false.
     */
    static boolean isCurseUserBody(@Nullable ResourceLocation entityTypeId) {
        return entityTypeId != null
                && "jujutsucraft".equals(entityTypeId.m_135827_())
                && CURSE_USER_BODY_PATHS.contains(entityTypeId.m_135815_());
    }
}
