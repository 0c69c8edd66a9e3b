/*
 * Bridges body-health fatality with GojoSatoruSchoolDaysEntity's own dying/awaking data flags.
 * While that entity's dying flag is set, fatal depletion is suppressed. A fatal depletion can
 * instead start the dying sequence by running the entity's hurt procedure under a thread-local
 * marker. Across an AI step, a dying flag captured beforehand that is found cleared afterwards
 * restores body health.
 */
package com.miravio.jja.feature.player.health.body;

import net.mcreator.jujutsucraft.entity.GojoSatoruSchoolDaysEntity;
import net.mcreator.jujutsucraft.procedures.GojoSatoruSchoolDaysEntityIsHurtProcedure;
import net.minecraft.world.entity.Entity;

public final class BodyHealthGojoSchoolDaysCompat {
    private static final String KEY_WAS_DYING_BEFORE_AI = "jjaSchoolDaysWasDyingBeforeAi";
    /**
     * Per-thread marker naming the entity whose dying start is being driven by body fatality;
     * cleared or restored after each call.
     */
    private static final ThreadLocal<Entity> BODY_FATAL_DYING_START_ENTITY = new ThreadLocal<>();

    private BodyHealthGojoSchoolDaysCompat() {
    }

    static boolean shouldSuppressFatalBodyDepletion(Entity entity) {
        return isDying(entity);
    }

    static boolean tryStartDyingFromFatalBodyDepletion(Entity entity) {
        if (!(entity instanceof GojoSatoruSchoolDaysEntity schoolDays)) {
            return false;
        }
        // Only a live entity that is neither dying nor awaking can start dying, so a repeated
        // fatal check does not re-run the procedure.
        if (!schoolDays.m_6084_() || isDying(schoolDays) || isAwaking(schoolDays)) {
            return false;
        }

        Entity previous = BODY_FATAL_DYING_START_ENTITY.get();
        BODY_FATAL_DYING_START_ENTITY.set(schoolDays);
        try {
            // Marks the entity while the hurt procedure runs so isBodyFatalDyingStart can detect it.
            GojoSatoruSchoolDaysEntityIsHurtProcedure.execute(
                    schoolDays.m_9236_(),
                    schoolDays.m_20185_(),
                    schoolDays.m_20186_(),
                    schoolDays.m_20189_(),
                    schoolDays);
        } finally {
            // Restores any outer marker so a nested call on the same thread does not erase the
            // enclosing entity's mark.
            if (previous == null) {
                BODY_FATAL_DYING_START_ENTITY.remove();
            } else {
                BODY_FATAL_DYING_START_ENTITY.set(previous);
            }
        }
        // Succeeds only if the procedure actually set the dying flag; otherwise the fatal path
        // continues to a totem or death.
        return isDying(schoolDays);
    }

    public static boolean isBodyFatalDyingStart(Entity entity) {
        return entity != null && BODY_FATAL_DYING_START_ENTITY.get() == entity;
    }

    public static void captureDyingStateBeforeAi(Entity entity) {
        if (entity instanceof GojoSatoruSchoolDaysEntity) {
            // Records whether the entity was dying, under a key that restoreBodyHealthOnAwakening
            // later reads back.
            entity.getPersistentData().m_128379_(KEY_WAS_DYING_BEFORE_AI, isDying(entity));
        }
    }

    public static void restoreBodyHealthOnAwakening(Entity entity) {
        if (!(entity instanceof GojoSatoruSchoolDaysEntity schoolDays)) {
            return;
        }

        // The flag is read and then the same key is passed to m_128473_, before the dying check
        // below.
        boolean wasDying = schoolDays.getPersistentData().m_128471_(KEY_WAS_DYING_BEFORE_AI);
        schoolDays.getPersistentData().m_128473_(KEY_WAS_DYING_BEFORE_AI);
        // A dying-to-not-dying transition across the step is treated as awakening and sets every
        // part's health with Float.MAX_VALUE.
        if (wasDying && !isDying(schoolDays)) {
            BodyHealthMutationService.setAllPartsHealth(schoolDays, Float.MAX_VALUE);
        }
    }

    private static boolean isDying(Entity entity) {
        return entity instanceof GojoSatoruSchoolDaysEntity schoolDays
                && Boolean.TRUE.equals(schoolDays.m_20088_().m_135370_(GojoSatoruSchoolDaysEntity.DATA_dying));
    }

    private static boolean isAwaking(Entity entity) {
        return entity instanceof GojoSatoruSchoolDaysEntity schoolDays
                && Boolean.TRUE.equals(schoolDays.m_20088_().m_135370_(GojoSatoruSchoolDaysEntity.DATA_awaking));
    }
}
