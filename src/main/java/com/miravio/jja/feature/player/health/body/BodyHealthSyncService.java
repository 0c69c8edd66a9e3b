/*
 * Builds and sends body health sync messages keyed by entity UUID, each carrying an enabled flag
 * and the state's NBT. When there is no initialized display state, the flag is false and the tag
 * is empty, the same shape clearTrackingState sends directly. syncTrackingState broadcasts to
 * trackers and the entity itself, while sendTrackingState targets one viewer.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.player.health.body.network.JjaBodyHealthSyncMessage;
import com.miravio.jja.network.JjaPacketSenders;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthSyncService {
    private BodyHealthSyncService() {
    }

    public static void syncTrackingState(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            JjaPacketSenders.sendToTrackingEntityAndSelf(livingEntity, createMessage(livingEntity));
        }
    }

    public static void sendTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
        if (viewer == null || !(target instanceof LivingEntity livingTarget)) {
            return;
        }

        JjaPacketSenders.sendToPlayer(viewer, createMessage(livingTarget));
    }

    public static void clearTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
        // Clearing needs only the UUID, so any entity works here, not just living ones.
        if (viewer == null || target == null) {
            return;
        }

        JjaPacketSenders.sendToPlayer(viewer, new JjaBodyHealthSyncMessage(target.m_20148_(), false, new CompoundTag()));
    }

    static JjaBodyHealthSyncMessage createMessage(LivingEntity entity) {
        PlayerBodyHealthState state = BodyHealthAccess.getDisplayState(entity);
        // A missing or uninitialized state is sent as disabled with an empty tag, which clients
        // receive in the same shape as a clear.
        boolean enabled = state != null && state.isInitialized();
        CompoundTag tag = new CompoundTag();
        if (enabled) {
            state.writeTo(tag);
        }

        return new JjaBodyHealthSyncMessage(entity.m_20148_(), enabled, tag);
    }
}
