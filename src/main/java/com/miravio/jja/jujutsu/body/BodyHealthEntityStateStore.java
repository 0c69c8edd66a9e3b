/*
 * Persists per-part body-health state for non-player living entities in their persistent data
 * under BodyHealthEntityData.STATE. Players are rejected by every method here. getState decodes
 * into a fresh object on each call, so callers that change the state must hand it back to
 * saveState to keep the change. ensureMode is the server-side entry point that creates, rescales
 * or clears the stored state to match the current rules and profile.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthEntityStateStore {
    private BodyHealthEntityStateStore() {
    }

    @Nullable
    static PlayerBodyHealthState getState(@Nullable LivingEntity entity) {
        if (entity == null || entity instanceof Player || !BodyHealthEntityProfile.isCompatible(entity)) {
            return null;
        }
        if (!EntityPersistentData.contains(entity, BodyHealthEntityData.STATE)) {
            return null;
        }
        PlayerBodyHealthState state = new PlayerBodyHealthState();
        BodyHealthStateCodec.decode(state, EntityPersistentData.get(entity, BodyHealthEntityData.STATE));
        // A stored tag that decodes to an uninitialized state counts as no state.
        return state.isInitialized() ? state : null;
    }

    @Nullable
    static PlayerBodyHealthState ensureMode(@Nullable LivingEntity entity) {
        // Returns null without touching storage when m_5776_ on the entity's m_9236_ is true;
        // storage is only created or changed when that check is false.
        if (entity == null || entity instanceof Player || entity.m_9236_().m_5776_()) {
            return null;
        }
        if (!BodyHealthRules.isEnabled(entity) || !BodyHealthEntityProfile.isCompatible(entity)) {
            // Disabled rules or an incompatible entity wipe any stored state, so re-enabling
            // starts from a fresh reset.
            clearState(entity);
            return null;
        }

        PlayerBodyHealthState state = getState(entity);
        BodyHealthProfile profile = BodyHealthProfile.fromEntity(entity);
        if (state == null) {
            state = new PlayerBodyHealthState();
            state.reset(profile);
            saveState(entity, state);
            return state;
        }
        // Existing part health is rescaled rather than reset when the profile's max health
        // changed, and it is written back only when something changed.
        if (!state.matchesMaxHealth(profile)) {
            state.rescaleMaxHealth(profile);
            saveState(entity, state);
        }
        return state;
    }

    static void saveState(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        // Uninitialized states are never written, which keeps getState from decoding an empty
        // placeholder later.
        if (entity == null || entity instanceof Player || state == null || !state.isInitialized()) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        BodyHealthStateCodec.encode(state, tag);
        EntityPersistentData.set(entity, BodyHealthEntityData.STATE, tag);
    }

    public static void writeSyncedState(@Nullable LivingEntity entity, @Nullable CompoundTag tag) {
        if (entity == null || entity instanceof Player) {
            return;
        }
        // A null tag or one for which m_128456_ is true clears the state; any other tag is stored
        // as given without being decoded or checked.
        if (tag == null || tag.m_128456_()) {
            clearState(entity);
        } else {
            EntityPersistentData.set(entity, BodyHealthEntityData.STATE, tag);
        }
    }

    public static void clearState(@Nullable LivingEntity entity) {
        if (entity == null || entity instanceof Player) {
            return;
        }
        EntityPersistentData.clear(entity, BodyHealthEntityData.STATE);
    }
}
