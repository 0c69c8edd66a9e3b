/*
 * Sends a living entity's displayed body-health state to clients. createMessage reads the display
 * state from BodyHealthAccess and encodes it into a tag only when that state is initialized. The
 * broadcast and single-viewer senders both build their message through it. clearTrackingState
 * skips that path and sends a disabled message with an empty tag for any non-null entity, living
 * or not.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.network.ServerPlayTransport;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthSyncService {
    private BodyHealthSyncService() {
    }

    /**
     * Null and non-living entities are ignored. A living entity's message goes to everyone
     * tracking it and to the entity itself.
     */
    public static void syncTrackingState(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            ServerPlayTransport.sendToTrackingEntityAndSelf(livingEntity, createMessage(livingEntity));
        }
    }

    public static void sendTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
        if (viewer != null && target instanceof LivingEntity livingEntity) {
            ServerPlayTransport.sendToPlayer(viewer, createMessage(livingEntity));
        }
    }

    public static void clearTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
        if (viewer != null && target != null) {
            ServerPlayTransport.sendToPlayer(viewer, new JjaBodyHealthSyncMessage(target.m_20148_(), false, new CompoundTag()));
        }
    }

    /**
     * A null or uninitialized state gives enabled=false with an empty tag, the same shape that
     * clearTrackingState sends.
     */
    static JjaBodyHealthSyncMessage createMessage(LivingEntity entity) {
        PlayerBodyHealthState state = BodyHealthAccess.getDisplayState(entity);
        boolean enabled = state != null && state.isInitialized();
        CompoundTag tag = new CompoundTag();
        if (enabled) {
            BodyHealthStateCodec.encode(state, tag);
        }
        return new JjaBodyHealthSyncMessage(entity.m_20148_(), enabled, tag);
    }
}
