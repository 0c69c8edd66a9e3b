/*
 * Decides whether an extra-hand slot is shown and whether items may be placed in it. The active
 * check reads client-side state on the client and the runtime mark on the server, so each side
 * decides from the data it holds.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.jja.traits.twinnedbody.client.TwinnedBodyClientState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * Twinned Body 额外手槽位的显示与放置策略。
 */
public final class TwinnedBodyExtraHandSlotVisibility {
    private TwinnedBodyExtraHandSlotVisibility() {
    }

    public static boolean isVisible(@Nullable Player player, @Nullable TwinnedBodyExtraHand hand) {
        // Shown while Twinned Body is active, or while the slot still holds an item, so that a
        // stored stack stays reachable after the trait ends.
        return player != null && hand != null && (isTwinnedBodyActive(player) || !TwinnedBodyExtraHandInventoryService.get(player, hand).m_41619_());
    }

    public static boolean mayPlace(@Nullable Player player, @Nullable TwinnedBodyExtraHand hand) {
        // Placement requires the trait to be active. A filled slot on an inactive player can show
        // but not accept items.
        return player != null && hand != null && isTwinnedBodyActive(player);
    }

    private static boolean isTwinnedBodyActive(Player player) {
        return player.m_9236_().m_5776_()
                ? TwinnedBodyClientState.isActive(player)
                : TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(player);
    }
}
