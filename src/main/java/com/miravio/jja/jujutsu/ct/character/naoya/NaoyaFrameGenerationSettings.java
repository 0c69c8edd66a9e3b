/*
 * Stores each player's fast frame generation state in entity persistent data as a player-toggled
 * on/off flag and a one-shot ready flag. Toggling resets readiness. updateReadiness sets or clears
 * the ready flag from the owner's cnt3 value and a completion signal, and consumeReady hands out a
 * set flag only once.
 */
package com.miravio.jja.jujutsu.ct.character.naoya;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class NaoyaFrameGenerationSettings {

    private static final String ENABLED = "jja_fast_frame_generation";
    private static final String READY = "jja_fast_frame_generation_ready";

    private NaoyaFrameGenerationSettings() {
    }

    /**
     * Returns the new state, or false for a null player; readiness is reset on every toggle, so a
     * flag set under the old state cannot be consumed after switching.
     */
    public static boolean toggle(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }

        boolean enabled = !isEnabled(player);
        EntityPersistentData.set(player, NaoyaEntityData.FAST_FRAME_GENERATION, enabled);
        EntityPersistentData.set(player, NaoyaEntityData.FAST_FRAME_GENERATION_READY, false);
        return enabled;
    }

    public static boolean isEnabled(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        return EntityPersistentData.get(entity, NaoyaEntityData.FAST_FRAME_GENERATION);
    }

    /**
     * A nonzero cnt3 always clears readiness; with cnt3 at zero, completed true sets it, while
     * completed false leaves the flag as it was.
     */
    static void updateReadiness(ServerPlayer owner, boolean completed) {
        double castState = owner.getPersistentData().m_128459_("cnt3");
        if (castState != 0.0) {
            EntityPersistentData.set(owner, NaoyaEntityData.FAST_FRAME_GENERATION_READY, false);
        } else if (completed) {
            EntityPersistentData.set(owner, NaoyaEntityData.FAST_FRAME_GENERATION_READY, true);
        }
    }

    /**
     * Test-and-clear: a true read is reset to false at once, so each setting of the flag yields
     * true at most once; a null entity reports not ready.
     */
    static boolean consumeReady(@Nullable Entity entity) {
        if (entity == null || !EntityPersistentData.get(entity, NaoyaEntityData.FAST_FRAME_GENERATION_READY)) {
            return false;
        }
        EntityPersistentData.set(entity, NaoyaEntityData.FAST_FRAME_GENERATION_READY, false);
        return true;
    }

    static void clearReady(Entity entity) {
        EntityPersistentData.set(entity, NaoyaEntityData.FAST_FRAME_GENERATION_READY, false);
    }
}
