/*
 * Puts an extra-hand item into the player's vanilla hand slots for the length of one action, reads
 * back what is left in that slot, then restores the real items. runExtraRightAsMainHand does this
 * on the server when the extra right hand is usable and writes the result back to the extra-hand
 * inventory. runWithExtraHandAsOnlyHeldItem also empties the other vanilla hand and returns the
 * result to its caller.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class TwinnedBodyVirtualHandService {

	private TwinnedBodyVirtualHandService() {
	}

	public static void runExtraRightAsMainHand(@Nullable final Entity entity, final Runnable action) {
		Objects.requireNonNull(action, "action");
		// Null or non-player entities, and levels where m_5776_ is true, run the action once with
		// no swap and no inventory write.
		if (!(entity instanceof final Player player) || player.m_9236_().m_5776_()) {
			action.run();
			return;
		}
		if (!TwinnedBodyExtraHandCombatService.canUseExtraHand(player, TwinnedBodyExtraHand.RIGHT)) {
			action.run();
			return;
		}

		final ItemStack extraRightItem = TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.RIGHT);
		final ItemStack updatedExtraRightItem = runWithVirtualHeldItem(
				player,
				TwinnedBodyExtraHand.RIGHT,
				extraRightItem,
				false,
				action);
		// The item the action left in the main hand replaces the stored extra right item, so
		// changes the action made to the held item stay in the extra hand.
		TwinnedBodyExtraHandInventoryService.set(player, TwinnedBodyExtraHand.RIGHT, updatedExtraRightItem);
	}

	public static ItemStack runWithExtraHandAsOnlyHeldItem(final ServerPlayer player,
			final TwinnedBodyExtraHand hand,
			final ItemStack stack,
			final Runnable action) {
		Objects.requireNonNull(player, "player");
		Objects.requireNonNull(hand, "hand");
		Objects.requireNonNull(action, "action");
		return runWithVirtualHeldItem(player, hand, stack, true, action);
	}

	public static InteractionHand virtualHand(final TwinnedBodyExtraHand hand) {
		// LEFT maps to OFF_HAND; RIGHT maps to MAIN_HAND.
		return hand == TwinnedBodyExtraHand.LEFT ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
	}

	private static ItemStack runWithVirtualHeldItem(final Player player,
			final TwinnedBodyExtraHand hand,
			final ItemStack stack,
			final boolean clearOtherVanillaHand,
			final Runnable action) {
		final ItemStack realMainHand = player.m_21205_();
		final ItemStack realOffhand = player.m_21206_();
		// A null stack becomes f_41583_; otherwise the slot gets the result of m_41777_ rather
		// than the caller's stack.
		final ItemStack virtualHeldItem = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
		final InteractionHand interactionHand = virtualHand(hand);
		try {
			if (clearOtherVanillaHand) {
				// With clearOtherVanillaHand set, only the chosen hand's slot holds the item and
				// the other slot gets f_41583_. For example, LEFT puts f_41583_ in the main hand
				// and the item in the off hand.
				player.m_21008_(InteractionHand.MAIN_HAND, hand == TwinnedBodyExtraHand.RIGHT ? virtualHeldItem : ItemStack.f_41583_);
				player.m_21008_(InteractionHand.OFF_HAND, hand == TwinnedBodyExtraHand.LEFT ? virtualHeldItem : ItemStack.f_41583_);
			} else {
				player.m_21008_(interactionHand, virtualHeldItem);
			}
			action.run();
			// The mapped slot is read after the action has run but before the finally block puts
			// the real items back.
			return player.m_21120_(interactionHand).m_41777_();
		} finally {
			// This runs even when the action throws, so the real main-hand and off-hand items are
			// restored before the m_6596_ call on the inventory.
			player.m_21008_(InteractionHand.MAIN_HAND, realMainHand);
			player.m_21008_(InteractionHand.OFF_HAND, realOffhand);
			player.m_150109_().m_6596_();
		}
	}
}
