package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * The twinned body mark and the per-tick combat echo flag. Server entities keep them in persistent
 * data; client entities answer from the synced client state.
 */
public final class TwinnedBodyRuntimeStateAccess {
    private TwinnedBodyRuntimeStateAccess() {
    }

    public static boolean isTwinnedBodyMarked(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        if (entity.m_9236_().m_5776_()) {
            return TwinnedBodyClientQueries.isActive(entity);
        }
        return EntityPersistentData.get(entity, TwinnedBodyEntityData.TWINNED_BODY);
    }

    public static void markTwinnedBody(@Nullable Entity entity) {
        if (entity != null) {
            EntityPersistentData.set(entity, TwinnedBodyEntityData.TWINNED_BODY, true);
        }
    }

    /**
     * Returns whether the entity was marked.
     */
    public static boolean clearTwinnedBody(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        boolean wasMarked = EntityPersistentData.get(entity, TwinnedBodyEntityData.TWINNED_BODY);
        EntityPersistentData.clear(entity, TwinnedBodyEntityData.TWINNED_BODY);
        EntityPersistentData.clear(entity, TwinnedBodyEntityData.COMBAT_ECHO_CONSUMED);
        EntityPersistentData.clear(entity, TwinnedBodyEntityData.COMBAT_ECHO_CONSUMED_GAME_TIME);
        return wasMarked;
    }

    /**
     * The echo is consumed only for the game time it was marked at.
     */
    public static boolean isCombatEchoConsumed(@Nullable Entity entity, long gameTime) {
        return entity != null
                && EntityPersistentData.get(entity, TwinnedBodyEntityData.COMBAT_ECHO_CONSUMED)
                && EntityPersistentData.get(entity, TwinnedBodyEntityData.COMBAT_ECHO_CONSUMED_GAME_TIME) == gameTime;
    }

    public static void markCombatEchoConsumed(@Nullable Entity entity, long gameTime) {
        if (entity != null) {
            EntityPersistentData.set(entity, TwinnedBodyEntityData.COMBAT_ECHO_CONSUMED, true);
            EntityPersistentData.set(entity, TwinnedBodyEntityData.COMBAT_ECHO_CONSUMED_GAME_TIME, gameTime);
        }
    }
}
