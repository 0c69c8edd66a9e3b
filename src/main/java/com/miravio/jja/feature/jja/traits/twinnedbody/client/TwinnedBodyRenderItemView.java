/*
 * Chooses the ItemStack to render in a player's extra hand, reading from a different source
 * depending on whether the player is the local client player.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandInventoryService;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TwinnedBodyRenderItemView {
	private TwinnedBodyRenderItemView() {
	}

	public static ItemStack resolveExtraHandItem(@Nullable AbstractClientPlayer player, TwinnedBodyExtraHand hand) {
		if (player == null || hand == null) {
			// A null player or hand returns ItemStack.f_41583_ before the Minecraft instance is
			// consulted.
			return ItemStack.f_41583_;
		}

		// Local player: read the extra hand inventory directly
		if (Minecraft.m_91087_().f_91074_ == player) {
			// The local player skips TwinnedBodyClientState entirely, even when that state holds a
			// stack.
			return TwinnedBodyExtraHandInventoryService.get(player, hand);
		}

		// Other players: use synced state, fall back to the inventory if empty
		ItemStack syncedStack = TwinnedBodyClientState.getExtraHandItem(player, hand);
		return syncedStack.m_41619_()
				? TwinnedBodyExtraHandInventoryService.get(player, hand)
				: syncedStack;
	}

}
