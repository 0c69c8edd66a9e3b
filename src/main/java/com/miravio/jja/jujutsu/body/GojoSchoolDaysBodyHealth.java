/*
 * Public facade whose three static methods each pass the entity straight to the method of the same
 * name on BodyHealthGojoSchoolDaysCompat, adding no checks or logic of their own.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.world.entity.Entity;

public final class GojoSchoolDaysBodyHealth {
    private GojoSchoolDaysBodyHealth() {
    }

    public static boolean isBodyFatalDyingStart(final Entity entity) {
        return BodyHealthGojoSchoolDaysCompat.isBodyFatalDyingStart(entity);
    }

    public static void captureDyingStateBeforeAi(final Entity entity) {
        BodyHealthGojoSchoolDaysCompat.captureDyingStateBeforeAi(entity);
    }

    public static void restoreBodyHealthOnAwakening(final Entity entity) {
        BodyHealthGojoSchoolDaysCompat.restoreBodyHealthOnAwakening(entity);
    }
}
