/*
 * Exposes static hooks for equipment reads and armor writes, each forwarding its arguments
 * unchanged to the same-named EquipmentOperations method and returning that result with no logic
 * of its own.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class Effect3ProcedureAdapter {
	private Effect3ProcedureAdapter() {
	}

	/**
	 * Hands over the slot's original stack so EquipmentOperations can return it as is or give back
	 * another stack.
	 */
	public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
		return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
	}

	public static boolean handlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) {
		return EquipmentOperations.handlePlayerArmorInventorySet(entity, armorIndex, stack);
	}

	/**
	 * Takes the same arguments as handlePlayerArmorInventorySet but calls a separate
	 * EquipmentOperations method and returns its boolean.
	 */
	public static boolean willHandlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) {
		return EquipmentOperations.willHandlePlayerArmorInventorySet(entity, armorIndex, stack);
	}

	public static boolean handleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack stack) {
		return EquipmentOperations.handleLivingArmorSet(livingEntity, equipmentSlot, stack);
	}

	public static boolean willHandleLivingArmorSet(LivingEntity entity, EquipmentSlot slot, ItemStack stack) {
		return EquipmentOperations.willHandleLivingArmorSet(entity, slot, stack);
	}
}
