/*
 * Inventory slot bound to one extra hand, with its container index taken from hand.slot(). The
 * placement and visibility checks go to the inventory service's mayPlace and isSlotVisible, so the
 * slot's behaviour follows the player's Twinned Body state rather than the container.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.mojang.datafixers.util.Pair;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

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

    @Override
    public boolean m_5857_(@Nonnull ItemStack stack) {
        // The stack is never inspected, so any item is accepted whenever mayPlace allows this
        // hand.
        return TwinnedBodyExtraHandInventoryService.mayPlace(this.player, this.hand);
    }

    @Override
    public boolean m_6659_() {
        return TwinnedBodyExtraHandInventoryService.isSlotVisible(this.player, this.hand);
    }

    @Nullable
    @Override
    public Pair<ResourceLocation, ResourceLocation> m_7543_() {
        // Only the LEFT slot returns the pair of InventoryMenu resource locations; RIGHT returns
        // null.
        if (this.hand != TwinnedBodyExtraHand.LEFT) {
            return null;
        }
        return Pair.of(InventoryMenu.f_39692_, InventoryMenu.f_39697_);
    }
}
