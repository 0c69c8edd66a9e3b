package com.miravio.jja.jujutsu.trait.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

public final class TwinnedBodyExtraHandSlotVisibility {
    private TwinnedBodyExtraHandSlotVisibility() {
    }

    /**
     * Returns whether an extra-hand slot may be shown.
     *
     * <p>Active Twinned Body shows both slots even when empty.
     * <p>A slot that still holds an item stays visible while Twinned Body is
     * inactive, so the item can be taken out.
     */
    public static boolean isVisible(@Nullable Player player, @Nullable TwinnedBodyExtraHand hand) {
        if (player == null || hand == null) {
            return false;
        }
        return isTwinnedBodyActive(player)
                || !TwinnedBodyExtraHandInventoryService.get(player, hand).m_41619_();
    }

    public static boolean mayPlace(@Nullable Player player, @Nullable TwinnedBodyExtraHand hand) {
        // Placement needs active Twinned Body. Unlike visibility, a held item alone does not allow
        // it.
        return player != null && hand != null && isTwinnedBodyActive(player);
    }

    private static boolean isTwinnedBodyActive(Player player) {
        // The two sides read activity from different sources: the m_5776_ branch uses client
        // queries, the other uses the runtime mark. If they disagree, slot state differs between
        // sides.
        return player.m_9236_().m_5776_()
                ? TwinnedBodyClientQueries.isActive(player)
                : TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(player);
    }
}
