/*
 * Forwards the Mahoraga summon procedure's equipment reads and armor writes to
 * EquipmentOperations. Writes come in two shapes: a player armor inventory index, or a living
 * entity's EquipmentSlot. Each shape has a will* query beside its handle* call, so a caller can
 * ask whether a write would be handled before performing it.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@SuppressWarnings("unused")
public final class SummonMahoragaProcedureAdapter {
	private SummonMahoragaProcedureAdapter() {}

	/**
	 * original is the stack the slot read would otherwise yield; the resolver receives it together
	 * with the entity and the slot.
	 */
	public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot slot, ItemStack original) {
		return EquipmentOperations.resolveEquipmentRead(livingEntity, slot, original);
	}

	public static boolean handlePlayerArmorInventorySet(Entity entity, int index, ItemStack stack) {
		return EquipmentOperations.handlePlayerArmorInventorySet(entity, index, stack);
	}

	public static boolean willHandlePlayerArmorInventorySet(Entity entity, int index, ItemStack stack) {
		return EquipmentOperations.willHandlePlayerArmorInventorySet(entity, index, stack);
	}

	public static boolean handleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot slot, ItemStack stack) {
		return EquipmentOperations.handleLivingArmorSet(livingEntity, slot, stack);
	}

	public static boolean willHandleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot slot, ItemStack stack) {
		return EquipmentOperations.willHandleLivingArmorSet(livingEntity, slot, stack);
	}
}
