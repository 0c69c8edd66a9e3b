/*
 * Keeps body-health depletion from killing an entity of kind GojoSatoruSchoolDaysEntity. Instead,
 * the entity is pushed into its school-days dying state through
 * JjcBodyEntities.triggerSchoolDaysHurt, and its head and torso are kept at 1.0 or more. While
 * that trigger runs, a per-thread marker records which entity is starting to die, so
 * isBodyFatalDyingStart can report it. captureDyingStateBeforeAi saves the dying flag in
 * persistent data, and restoreBodyHealthOnAwakening later reads and clears it, refilling the parts
 * once the entity has left the dying state.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class BodyHealthGojoSchoolDaysCompat {
    /**
     * Holds the entity whose dying start is in progress on this thread, and only for the length of
     * the trigger call.
     */
    private static final ThreadLocal<Entity> BODY_FATAL_DYING_START_ENTITY = new ThreadLocal<>();

    private BodyHealthGojoSchoolDaysCompat() {
    }

    static boolean shouldSuppressFatalBodyDepletion(Entity entity) {
        return isDying(entity);
    }

    static boolean tryStartDyingFromFatalBodyDepletion(Entity entity) {
        // Only a living entity of the right kind that is neither already dying nor awaking can be
        // started into dying.
        if (!JjcEntityKinds.is(entity, JjcEntityKind.GojoSatoruSchoolDaysEntity)
                || !entity.m_6084_()
                || isDying(entity)
                || isAwaking(entity)) {
            return false;
        }
        // The previous marker is saved so that a nested call for another entity puts it back
        // rather than wiping it.
        Entity previous = BODY_FATAL_DYING_START_ENTITY.get();
        BODY_FATAL_DYING_START_ENTITY.set(entity);
        try {
            JjcBodyEntities.triggerSchoolDaysHurt(entity);
        } finally {
            // remove() is used when no outer call was running, so no entity stays attached to the
            // thread.
            if (previous == null) {
                BODY_FATAL_DYING_START_ENTITY.remove();
            } else {
                BODY_FATAL_DYING_START_ENTITY.set(previous);
            }
        }
        // The trigger may leave the entity not dying, so the result comes from a fresh check.
        return isDying(entity);
    }

    static boolean preserveCoreForDyingTransition(LivingEntity entity, PlayerBodyHealthState state) {
        if (!JjcEntityKinds.is(entity, JjcEntityKind.GojoSatoruSchoolDaysEntity)) {
            return false;
        }
        // An entity already dying counts as transitioned without triggering again.
        boolean transitioned = isDying(entity) || tryStartDyingFromFatalBodyDepletion(entity);
        if (!transitioned) {
            return false;
        }
        BodyHealthStateMutations.ensurePartsHealthAtLeast(state, List.of(BodyPart.HEAD, BodyPart.TORSO), 1.0F);
        return true;
    }

    public static boolean isBodyFatalDyingStart(Entity entity) {
        // The check compares by identity, and a null entity is never a dying start.
        return entity != null && BODY_FATAL_DYING_START_ENTITY.get() == entity;
    }

    public static void captureDyingStateBeforeAi(Entity entity) {
        if (!JjcEntityKinds.is(entity, JjcEntityKind.GojoSatoruSchoolDaysEntity)) {
            return;
        }
        EntityPersistentData.set(
                entity,
                BodyHealthEntityData.SCHOOL_DAYS_WAS_DYING_BEFORE_AI,
                isDying(entity)
        );
    }

    public static void restoreBodyHealthOnAwakening(Entity entity) {
        if (!JjcEntityKinds.is(entity, JjcEntityKind.GojoSatoruSchoolDaysEntity)) {
            return;
        }
        boolean wasDying = EntityPersistentData.get(entity, BodyHealthEntityData.SCHOOL_DAYS_WAS_DYING_BEFORE_AI);
        EntityPersistentData.clear(entity, BodyHealthEntityData.SCHOOL_DAYS_WAS_DYING_BEFORE_AI);
        // If the saved flag was true but the entity no longer reads as dying, every part is given
        // Float.MAX_VALUE as its target health.
        if (wasDying && !isDying(entity) && entity instanceof LivingEntity living) {
            BodyHealthMutationService.setAllPartsHealth(living, Float.MAX_VALUE);
        }
    }

    private static boolean isDying(Entity entity) {
        return JjcBodyEntities.isSchoolDaysDying(entity);
    }

    private static boolean isAwaking(Entity entity) {
        return JjcBodyEntities.isSchoolDaysAwaking(entity);
    }
}
