/*
 * Both entry points share runWithVirtualHeldItem. runExtraRightAsMainHand swaps in only the main
 * hand, keeps the real offhand and stores the result itself, while runWithExtraHandAsOnlyHeldItem
 * empties the other vanilla hand and returns the resulting stack. In both, the action runs
 * synchronously between the swap and the restore.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Runs upstream logic that only reads {@code MAIN_HAND}/{@code OFF_HAND} with an
 * extra-hand item placed in a vanilla hand.
 *
 * <p>During an action this service maps {@link TwinnedBodyExtraHand#RIGHT} to the
 * main-hand API and {@link TwinnedBodyExtraHand#LEFT} to the off-hand API, then
 * restores both real hands before returning. Storing the updated extra-hand item
 * is left to the caller.</p>
 */
public final class TwinnedBodyVirtualHandService {
	private TwinnedBodyVirtualHandService() {
	}

	public static void runExtraRightAsMainHand(@Nullable Entity entity, Runnable action) {
		Objects.requireNonNull(action, "action");

		// On the client, for non-players, and when the extra right hand is unusable, the action
		// still runs, with the real hands untouched.
		if (!(entity instanceof Player player) || player.level().isClientSide()) {
			action.run();
			return;
		}

		if (!TwinnedBodyExtraHandCombatService.canUseExtraHand(player, TwinnedBodyExtraHand.RIGHT)) {
			action.run();
			return;
		}

		ItemStack extraRightItem = TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.RIGHT);
		ItemStack updatedExtraRightItem = runWithVirtualHeldItem(
			player,
			TwinnedBodyExtraHand.RIGHT,
			extraRightItem,
			false,
			action
		);
		TwinnedBodyExtraHandInventoryService.set(player, TwinnedBodyExtraHand.RIGHT, updatedExtraRightItem);
	}

	public static ItemStack runWithExtraHandAsOnlyHeldItem(
		ServerPlayer player,
		TwinnedBodyExtraHand hand,
		ItemStack stack,
		Runnable action
	) {
		Objects.requireNonNull(player, "player");
		Objects.requireNonNull(hand, "hand");
		Objects.requireNonNull(action, "action");

		return runWithVirtualHeldItem(player, hand, stack, true, action);
	}

	/**
	 * Any value other than LEFT, RIGHT included, maps to MAIN_HAND.
	 */
	public static InteractionHand virtualHand(TwinnedBodyExtraHand hand) {
		return hand == TwinnedBodyExtraHand.LEFT
			? InteractionHand.OFF_HAND
			: InteractionHand.MAIN_HAND;
	}

	private static ItemStack runWithVirtualHeldItem(
		Player player,
		TwinnedBodyExtraHand hand,
		ItemStack stack,
		boolean clearOtherVanillaHand,
		Runnable action
	) {
		// Captured before the swap and restored in finally, so the real hands come back even if
		// the action throws.
		ItemStack realMainHand = player.getMainHandItem();
		ItemStack realOffhand = player.getOffhandItem();
		// The action edits a copy rather than the stack passed in; null is treated as EMPTY.
		ItemStack virtualHeldItem = stack == null ? ItemStack.EMPTY : stack.copy();
		InteractionHand interactionHand = virtualHand(hand);

		try {
			if (clearOtherVanillaHand) {
				player.setItemInHand(
					InteractionHand.MAIN_HAND,
					hand == TwinnedBodyExtraHand.RIGHT ? virtualHeldItem : ItemStack.EMPTY
				);
				player.setItemInHand(
					InteractionHand.OFF_HAND,
					hand == TwinnedBodyExtraHand.LEFT ? virtualHeldItem : ItemStack.EMPTY
				);
			} else {
				player.setItemInHand(interactionHand, virtualHeldItem);
			}

			action.run();
			// Read from the virtual hand after the action and copied before finally restores the
			// real items, so any item the action put into that hand is what gets returned.
			return player.getItemInHand(interactionHand).copy();
		} finally {
			player.setItemInHand(InteractionHand.MAIN_HAND, realMainHand);
			player.setItemInHand(InteractionHand.OFF_HAND, realOffhand);
			player.getInventory().setChanged();
		}
	}
}
