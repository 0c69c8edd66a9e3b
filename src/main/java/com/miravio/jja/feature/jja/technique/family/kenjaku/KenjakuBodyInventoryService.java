/*
 * Swaps a server player's inventory for a target body's gear. Curios fit is checked first, then
 * the player's vanilla inventory and curios are dropped at a given position, the target's six
 * equipment slots are copied, and the target's curios stacks are installed. Last, the inventory is
 * marked changed and the player's menu is synced.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.compat.curios.JjaCuriosCompat;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class KenjakuBodyInventoryService {
	/**
	 * Hands first, then head to feet, which matches the six slots a living entity exposes.
	 */
	private static final List<EquipmentSlot> EQUIPMENT_COPY_ORDER = List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

	private KenjakuBodyInventoryService() {
	}

	/**
	 * Both the target's curios and the player's own current curios must be settable on the player.
	 * replaceInventoryWithBodyEquipment repeats this same check itself.
	 */
	public static boolean canReplaceInventoryWithBodyEquipment(ServerPlayer player, LivingEntity target) {
		return JjaCuriosCompat.canSetExactStacks(player, JjaCuriosCompat.snapshotNonEmptyStacks(target))
				&& JjaCuriosCompat.canSetExactStacks(player, JjaCuriosCompat.snapshotNonEmptyStacks(player));
	}

	public static boolean replaceInventoryWithBodyEquipment(ServerPlayer player, LivingEntity target, Vec3 dropPosition) {
		List<JjaCuriosCompat.SlotStack> targetCuriosStacks = JjaCuriosCompat.snapshotNonEmptyStacks(target);
		List<JjaCuriosCompat.SlotStack> playerCuriosStacks = JjaCuriosCompat.snapshotNonEmptyStacks(player);
		// Both checks run before anything is dropped, so a false result here leaves the player
		// unchanged.
		if (!JjaCuriosCompat.canSetExactStacks(player, targetCuriosStacks) || !JjaCuriosCompat.canSetExactStacks(player, playerCuriosStacks)) {
			return false;
		}
		dropAndClearPlayerInventory(player, dropPosition);
		if (!dropAndClearPlayerCurios(player, dropPosition, playerCuriosStacks)) {
			return false;
		}
		copyTargetEquipment(player, target);
		if (!JjaCuriosCompat.setExactStacks(player, targetCuriosStacks)) {
			return false;
		}
		// Marks the inventory changed and broadcasts the inventory menu so the client sees the new
		// contents.
		player.m_150109_().m_6596_();
		player.f_36095_.m_38946_();
		return true;
	}

	private static void dropAndClearPlayerInventory(ServerPlayer player, Vec3 dropPosition) {
		Inventory inventory = player.m_150109_();
		// Covers the main items, the armor and the offhand lists of the inventory.
		dropAndClearSlots(player, dropPosition, inventory.f_35974_);
		dropAndClearSlots(player, dropPosition, inventory.f_35975_);
		dropAndClearSlots(player, dropPosition, inventory.f_35976_);
	}

	private static void dropAndClearSlots(ServerPlayer player, Vec3 dropPosition, NonNullList<ItemStack> slots) {
		for (int index = 0; index < slots.size(); index++) {
			ItemStack stack = slots.get(index);
			if (stack.m_41619_()) {
				continue;
			}
			// Drops a copy of the stack into the world, then empties the slot. Empty slots are
			// skipped, so nothing empty is spawned.
			Containers.m_18992_(player.m_9236_(), dropPosition.f_82479_, dropPosition.f_82480_, dropPosition.f_82481_, stack.m_41777_());
			slots.set(index, ItemStack.f_41583_);
		}
	}

	private static boolean dropAndClearPlayerCurios(ServerPlayer player, Vec3 dropPosition, List<JjaCuriosCompat.SlotStack> stacks) {
		// With no curios to remove, the curios layer is never called and the result is true.
		if (stacks.isEmpty()) {
			return true;
		}
		// The stacks are cleared from the player before the snapshot copies are dropped, so each
		// item exists once.
		if (!JjaCuriosCompat.clearExactStacks(player, stacks)) {
			return false;
		}
		for (JjaCuriosCompat.SlotStack stack : stacks) {
			Containers.m_18992_(player.m_9236_(), dropPosition.f_82479_, dropPosition.f_82480_, dropPosition.f_82481_, stack.stack());
		}
		return true;
	}

	private static void copyTargetEquipment(ServerPlayer player, LivingEntity target) {
		for (EquipmentSlot slot : EQUIPMENT_COPY_ORDER) {
			// Writes a copy of each stack, so the target keeps its own stacks and nothing is
			// shared with the player.
			player.m_8061_(slot, target.m_6844_(slot).m_41777_());
		}
	}
}
