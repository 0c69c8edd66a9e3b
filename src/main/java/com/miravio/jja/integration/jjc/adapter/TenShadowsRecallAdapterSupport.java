/*
 * Every method delegates unchanged to EquipmentOperations, exposing equipment reads and armor
 * writes to this package without adding logic. Each handle method has a will-handle counterpart
 * that takes the same arguments, one pair for player armor inventory slots by index and one for
 * living-entity equipment slots.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class TenShadowsRecallAdapterSupport {
	private TenShadowsRecallAdapterSupport() {
	}

	/**
	 * Returns whatever stack EquipmentOperations yields for the slot; original is the stack that
	 * would otherwise be read.
	 */
	static ItemStack resolveEquipmentRead(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
		return EquipmentOperations.resolveEquipmentRead(entity, slot, original);
	}

	static boolean shouldReturnPreviousArmor(Entity entity, int armorSlot, ItemStack newStack, ItemStack previousStack) {
		return EquipmentOperations.shouldReturnPreviousArmor(entity, armorSlot, newStack, previousStack);
	}

	static boolean handlePlayerArmorInventorySet(Entity entity, int armorSlot, ItemStack newStack) {
		return EquipmentOperations.handlePlayerArmorInventorySet(entity, armorSlot, newStack);
	}

	static boolean willHandlePlayerArmorInventorySet(Entity entity, int armorSlot, ItemStack newStack) {
		return EquipmentOperations.willHandlePlayerArmorInventorySet(entity, armorSlot, newStack);
	}

	static boolean handleLivingArmorSet(LivingEntity entity, EquipmentSlot slot, ItemStack newStack) {
		return EquipmentOperations.handleLivingArmorSet(entity, slot, newStack);
	}

	static boolean willHandleLivingArmorSet(LivingEntity entity, EquipmentSlot slot, ItemStack newStack) {
		return EquipmentOperations.willHandleLivingArmorSet(entity, slot, newStack);
	}
}
