/*
 * An inventory slot for one extra hand whose index is that hand's slot number, so the backing
 * container's bySlot maps it back to the same hand. Whether it can be placed into and whether it
 * is shown both come from the visibility rules rather than from the stack.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.mojang.datafixers.util.Pair;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Twinned Body 附加到原版物品栏界面的自定义副手槽。
 */
public final class TwinnedBodyExtraHandSlot extends Slot {
    private final Player player;
    private final TwinnedBodyExtraHand hand;

    public TwinnedBodyExtraHandSlot(Container container, Player player, TwinnedBodyExtraHand hand, int x, int y) {
        super(container, hand.slot(), x, y);
        this.player = player;
        this.hand = hand;
    }

    public TwinnedBodyExtraHand hand() {
        return this.hand;
    }

    public boolean m_5857_(@Nonnull ItemStack stack) {
        // Ignores the stack itself: any item is accepted while the hand accepts placement.
        return TwinnedBodyExtraHandInventoryService.mayPlace(this.player, this.hand);
    }

    public boolean m_6659_() {
        // Hides the slot when the rules say it is not visible. A slot that still holds an item
        // stays shown.
        return TwinnedBodyExtraHandInventoryService.isSlotVisible(this.player, this.hand);
    }

    @Nullable
    public Pair<ResourceLocation, ResourceLocation> m_7543_() {
        // Only the left slot shows an empty-slot placeholder icon from the inventory menu; the
        // right slot shows none.
        return this.hand == TwinnedBodyExtraHand.LEFT ? Pair.of(InventoryMenu.f_39692_, InventoryMenu.f_39697_) : null;
    }
}
