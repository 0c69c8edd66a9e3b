/*
 * Builds twinned body messages keyed by the entity's UUID and sends them from the server.
 * syncTrackingState and syncExtraHandItems push to everyone tracking the entity plus the entity
 * itself, while syncTo catches up one new viewer directly. Both paths reuse stateMessage and
 * itemsMessage, so the mark and the two extra hand stacks are read at send time.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.network.ServerPlayTransport;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Sends twinned body state to the entity's trackers and, for players, to themselves.
 */
public final class TwinnedBodySyncService {
    private TwinnedBodySyncService() {
    }

    /**
     * The mark, and for players their extra hand items too.
     */
    public static void syncTrackingState(@Nullable Entity entity) {
        // Returns on the client side, where the mark comes from synced client state and there is
        // nothing to send.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        // The state is sent even when the mark is false, so clients learn that a mark was cleared.
        ServerPlayTransport.sendToTrackingEntityAndSelf(entity, stateMessage(entity));
        if (entity instanceof ServerPlayer player) {
            syncExtraHandItems(player);
        }
    }

    public static void syncExtraHandItems(@Nullable Player player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        ServerPlayTransport.sendToTrackingEntityAndSelf(player, itemsMessage(player));
    }

    public static void syncExtraHandUseAnimation(@Nullable ServerPlayer player, TwinnedBodyExtraHand hand) {
        if (player == null) {
            return;
        }
        ServerPlayTransport.sendToTrackingEntityAndSelf(player, new JjaTwinnedBodyExtraHandUseAnimationMessage(player.m_20148_(), hand));
    }

    /**
     * Catches up one viewer that starts tracking the entity.
     */
    static void syncTo(ServerPlayer viewer, @Nullable Entity entity) {
        // Unlike syncTrackingState, an unmarked entity sends nothing here, and items go out for
        // any Player target, not only server players.
        if (entity == null || !TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(entity)) {
            return;
        }
        ServerPlayTransport.sendToPlayer(viewer, stateMessage(entity));
        if (entity instanceof Player player) {
            ServerPlayTransport.sendToPlayer(viewer, itemsMessage(player));
        }
    }

    private static JjaTwinnedBodyStateMessage stateMessage(Entity entity) {
        return new JjaTwinnedBodyStateMessage(entity.m_20148_(), TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(entity));
    }

    private static JjaTwinnedBodyExtraHandItemsMessage itemsMessage(Player player) {
        return new JjaTwinnedBodyExtraHandItemsMessage(
                player.m_20148_(),
                TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.RIGHT),
                TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.LEFT));
    }
}
