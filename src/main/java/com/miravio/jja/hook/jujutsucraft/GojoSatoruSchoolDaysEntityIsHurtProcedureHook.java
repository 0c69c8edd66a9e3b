/*
 * Adjusts the Gojo school days hurt procedure while the body health compat reports a fatal dying
 * start: the dying threshold becomes infinite and the skill gate is raised.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.health.body.BodyHealthGojoSchoolDaysCompat;

import net.minecraft.world.entity.Entity;

public final class GojoSatoruSchoolDaysEntityIsHurtProcedureHook {

    private GojoSatoruSchoolDaysEntityIsHurtProcedureHook() {
    }

    public static double resolveBodyFatalDyingThreshold(Entity entity, double originalThreshold) {
        return BodyHealthGojoSchoolDaysCompat.isBodyFatalDyingStart(entity)
            ? Double.POSITIVE_INFINITY
            : originalThreshold;
    }

    public static double resolveBodyFatalSkillGate(Entity entity, String key, double originalValue) {
        // Only the "skill" key is changed, clamped to at least 1: for example 0 becomes 1 and 3
        // stays 3.
        return BodyHealthGojoSchoolDaysCompat.isBodyFatalDyingStart(entity) && "skill".equals(key)
            ? Math.max(originalValue, 1.0D)
            : originalValue;
    }
}
