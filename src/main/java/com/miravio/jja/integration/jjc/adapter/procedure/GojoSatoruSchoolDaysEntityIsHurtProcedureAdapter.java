/*
 * While GojoSchoolDaysBodyHealth reports a body-fatal dying start, the hurt procedure's dying
 * threshold becomes positive infinity and its skill value is raised to at least 1.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.GojoSchoolDaysBodyHealth;

import net.minecraft.world.entity.Entity;

public final class GojoSatoruSchoolDaysEntityIsHurtProcedureAdapter {
    private GojoSatoruSchoolDaysEntityIsHurtProcedureAdapter() {
    }

    public static double resolveBodyFatalDyingThreshold(Entity entity, double originalThreshold) {
        return GojoSchoolDaysBodyHealth.isBodyFatalDyingStart(entity) ? Double.POSITIVE_INFINITY
                : originalThreshold;
    }

    /**
     * Only the key "skill" changes. For example, 0.0 becomes 1.0, 2.5 stays 2.5, and any other key
     * keeps originalValue.
     */
    public static double resolveBodyFatalSkillGate(Entity entity, String key, double originalValue) {
        return GojoSchoolDaysBodyHealth.isBodyFatalDyingStart(entity) && "skill".equals(key)
                ? Math.max(originalValue, 1.0D) : originalValue;
    }
}
