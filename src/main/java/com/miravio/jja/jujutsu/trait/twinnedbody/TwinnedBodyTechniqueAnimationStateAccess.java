/*
 * Keeps an extra-arm technique animation deadline in an entity's persistent data and answers
 * whether it has passed by comparing it to the level's current game time.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * While an extra-arm technique animation plays, the extra arms are busy. Stored as the game time
 * the animation ends at.
 */
public final class TwinnedBodyTechniqueAnimationStateAccess {
    private TwinnedBodyTechniqueAnimationStateAccess() {
    }

    public static boolean isTechniqueAnimationActive(@Nullable Entity entity) {
        // Strictly greater: set to 1200 at game time 1190, it reads active through 1199 and
        // inactive from 1200 on.
        return entity != null
                && EntityPersistentData.get(entity, TwinnedBodyEntityData.TECHNIQUE_ANIMATION_EXPIRES_AT) > entity.m_9236_().m_46467_();
    }

    public static void setTechniqueAnimationActive(@Nullable Entity entity, long activeUntilGameTime) {
        if (entity != null) {
            EntityPersistentData.set(entity, TwinnedBodyEntityData.TECHNIQUE_ANIMATION_EXPIRES_AT, activeUntilGameTime);
        }
    }

    public static void clearTechniqueAnimationActive(@Nullable Entity entity) {
        if (entity != null) {
            // Removes the key instead of writing a past time.
            EntityPersistentData.clear(entity, TwinnedBodyEntityData.TECHNIQUE_ANIMATION_EXPIRES_AT);
        }
    }
}
