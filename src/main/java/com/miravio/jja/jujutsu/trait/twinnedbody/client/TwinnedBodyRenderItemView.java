/*
 * Picks the item stack to render in a player's extra hand on the client. The local player's stack
 * comes straight from the inventory service. Other players get the synced client copy first, with
 * the inventory service as the fallback.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandInventoryService;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class TwinnedBodyRenderItemView {
    private TwinnedBodyRenderItemView() {}

    public static ItemStack resolveExtraHandItem(@Nullable AbstractClientPlayer player, TwinnedBodyExtraHand hand) {
        // A missing player or hand yields the empty stack rather than throwing.
        if (player == null || hand == null) {
            return ItemStack.f_41583_;
        }
        // Reference comparison against the client's own player, so only that exact instance skips
        // the synced copy.
        if (Minecraft.m_91087_().f_91074_ == player) {
            return TwinnedBodyExtraHandInventoryService.get(player, hand);
        }
        ItemStack syncedStack = TwinnedBodyClientState.getExtraHandItem(player, hand);
        // A non-empty synced stack always wins for other players; an empty one falls through to
        // the inventory service.
        if (!syncedStack.m_41619_()) {
            return syncedStack;
        }
        return TwinnedBodyExtraHandInventoryService.get(player, hand);
    }
}
