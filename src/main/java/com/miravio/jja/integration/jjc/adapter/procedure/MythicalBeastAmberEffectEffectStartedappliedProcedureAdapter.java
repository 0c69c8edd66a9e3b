/*
 * Forwards every armor and equipment hook to the same-named method in EquipmentOperations, passing
 * all arguments unchanged, so all behaviour lives there. The read hook returns the stack
 * EquipmentOperations resolves for a slot. The set hooks come in pairs: a will… check that reports
 * whether a write would be taken over, and a handle… call that performs it. One pair covers player
 * armor inventory indexes and the other covers living-entity equipment slots.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class MythicalBeastAmberEffectEffectStartedappliedProcedureAdapter {
	private MythicalBeastAmberEffectEffectStartedappliedProcedureAdapter() {
	}

	public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot slot, ItemStack originalStack) {
		return EquipmentOperations.resolveEquipmentRead(livingEntity, slot, originalStack);
	}

	/**
	 * Despite its name, the first parameter here and in both player-inventory hooks is typed
	 * Entity, not LivingEntity.
	 */
	public static boolean shouldReturnPreviousArmor(Entity livingEntity, int slotIndex, ItemStack newStack,
			ItemStack oldStack) {
		return EquipmentOperations.shouldReturnPreviousArmor(livingEntity, slotIndex, newStack, oldStack);
	}

	public static boolean handlePlayerArmorInventorySet(Entity livingEntity, int slotIndex, ItemStack stack) {
		return EquipmentOperations.handlePlayerArmorInventorySet(livingEntity, slotIndex, stack);
	}

	public static boolean willHandlePlayerArmorInventorySet(Entity livingEntity, int slotIndex,
			ItemStack stack) {
		return EquipmentOperations.willHandlePlayerArmorInventorySet(
				livingEntity, slotIndex, stack);
	}

	public static boolean handleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot slot,
			ItemStack stack) {
		return EquipmentOperations.handleLivingArmorSet(livingEntity, slot, stack);
	}

	public static boolean willHandleLivingArmorSet(LivingEntity livingEntity,
			EquipmentSlot slot, ItemStack stack) {
		return EquipmentOperations.willHandleLivingArmorSet(livingEntity, slot, stack);
	}
}
