/*
 * Lets a twinned-body extra hand fire the right-click ability of nine whitelisted Jujutsucraft
 * items. canAttemptClientUse and resolveClientUseHand only check that a hand holds such an item
 * off cooldown, preferring the right hand. useExtraHand repeats that check with the combat
 * service's usability test and syncs the use animation. It then runs the item's procedure while
 * the extra-hand stack sits alone in the matching vanilla hand, and stores the stack that comes
 * back.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.procedures.DaitenguFanRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.DragonBoneRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.GavelRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.HanamiHandRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.LoudspeakerRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.SupremeMartialSolutionRightClickedInAirProcedure;
import net.mcreator.jujutsucraft.procedures.WeaponNanamiRightClickedInAir2Procedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class TwinnedBodyExtraLeftUseService {
	private TwinnedBodyExtraLeftUseService() {
	}

	public static boolean canAttemptClientUse(@Nullable Player player) {
		return resolveClientUseHand(player) != null;
	}

	@Nullable
	public static TwinnedBodyExtraHand resolveClientUseHand(@Nullable Player player) {
		if (canAttemptClientUse(player, TwinnedBodyExtraHand.RIGHT)) {
			return TwinnedBodyExtraHand.RIGHT;
		}
		if (canAttemptClientUse(player, TwinnedBodyExtraHand.LEFT)) {
			return TwinnedBodyExtraHand.LEFT;
		}

		return null;
	}

	/**
	 * Skips the combat service's usability check, so true here does not guarantee useExtraHand
	 * will act. The cooldown check looks only at the held item's own cooldown.
	 */
	public static boolean canAttemptClientUse(@Nullable Player player, TwinnedBodyExtraHand hand) {
		if (player == null) {
			return false;
		}

		ItemStack stack = TwinnedBodyExtraHandInventoryService.get(player, hand);
		return isWhitelistedCombatUseItem(stack)
			&& !player.getCooldowns().isOnCooldown(stack.getItem());
	}

	public static void useExtraLeftHand(ServerPlayer player) {
		useExtraHand(player, TwinnedBodyExtraHand.LEFT);
	}

	/**
	 * Repeats the checks on the server and adds canUseExtraHand, so passing the client-side check
	 * alone never triggers an ability.
	 */
	public static void useExtraHand(ServerPlayer player, TwinnedBodyExtraHand hand) {
		if (player == null || !TwinnedBodyExtraHandCombatService.canUseExtraHand(player, hand)) {
			return;
		}

		ItemStack stack = TwinnedBodyExtraHandInventoryService.get(player, hand);
		if (!isWhitelistedCombatUseItem(stack)
			|| player.getCooldowns().isOnCooldown(stack.getItem())) {
			return;
		}

		// Sent before the procedure runs, so the animation goes out even if the procedure then
		// does nothing.
		TwinnedBodySyncService.syncExtraHandUseAnimation(player, hand);
		// The lambda reads the vanilla hand inside the action, after the swap, so procedures
		// receive the virtual copy of the extra-hand stack while the other vanilla hand is empty.
		ItemStack updatedExtraItem = TwinnedBodyVirtualHandService.runWithExtraHandAsOnlyHeldItem(
			player,
			hand,
			stack,
			() -> executeWhitelistedUse(player, hand, player.getItemInHand(TwinnedBodyVirtualHandService.virtualHand(hand)))
		);
		// Stores the stack as the procedure left it, so count or durability changes made through
		// the vanilla hand persist in the extra hand.
		TwinnedBodyExtraHandInventoryService.set(player, hand, updatedExtraItem);
	}

	public static boolean isWhitelistedCombatUseItem(@Nullable ItemStack stack) {
		return stack != null && !stack.isEmpty() && isWhitelistedCombatUseItem(stack.getItem());
	}

	/**
	 * Must list the same items that executeWhitelistedUse dispatches on; an item added only here
	 * would pass every check yet do nothing.
	 */
	static boolean isWhitelistedCombatUseItem(Item item) {
		return item == JujutsucraftModItems.SUPREME_MARTIAL_SOLUTION.get()
			|| item == JujutsucraftModItems.DRAGON_BONE.get()
			|| item == JujutsucraftModItems.WEAPON_NANAMI.get()
			|| item == JujutsucraftModItems.GAVEL.get()
			|| item == JujutsucraftModItems.GAVEL_LONG.get()
			|| item == JujutsucraftModItems.GAVEL_BIG.get()
			|| item == JujutsucraftModItems.DAITENGU_FAN.get()
			|| item == JujutsucraftModItems.HANAMI_HAND.get()
			|| item == JujutsucraftModItems.LOUDSPEAKER.get();
	}

	/**
	 * Each procedure gets the level and player, and some also get the position or the virtual
	 * stack. Dragon Bone runs inside TwinnedBodyDragonBoneService.runWithExtraHandUse with the
	 * hand passed along, and all three gavel variants share one procedure.
	 */
	private static void executeWhitelistedUse(ServerPlayer player, TwinnedBodyExtraHand hand, ItemStack virtualOffhand) {
		Level level = player.level();
		Item item = virtualOffhand.getItem();

		if (item == JujutsucraftModItems.SUPREME_MARTIAL_SOLUTION.get()) {
			SupremeMartialSolutionRightClickedInAirProcedure.execute(level, player);
		} else if (item == JujutsucraftModItems.DRAGON_BONE.get()) {
			TwinnedBodyDragonBoneService.runWithExtraHandUse(hand, () -> DragonBoneRightclickedProcedure.execute(level, player));
		} else if (item == JujutsucraftModItems.WEAPON_NANAMI.get()) {
			WeaponNanamiRightClickedInAir2Procedure.execute(level, player, virtualOffhand);
		} else if (item == JujutsucraftModItems.GAVEL.get() || item == JujutsucraftModItems.GAVEL_LONG.get() || item == JujutsucraftModItems.GAVEL_BIG.get()) {
			GavelRightclickedProcedure.execute(level, player.getX(), player.getY(), player.getZ(), player);
		} else if (item == JujutsucraftModItems.DAITENGU_FAN.get()) {
			DaitenguFanRightclickedProcedure.execute(level, player.getX(), player.getY(), player.getZ(), player);
		} else if (item == JujutsucraftModItems.HANAMI_HAND.get()) {
			HanamiHandRightclickedProcedure.execute(level, player.getX(), player.getY(), player.getZ(), player, virtualOffhand);
		} else if (item == JujutsucraftModItems.LOUDSPEAKER.get()) {
			LoudspeakerRightclickedProcedure.execute(level, player.getX(), player.getY(), player.getZ(), player, virtualOffhand);
		}
	}
}
