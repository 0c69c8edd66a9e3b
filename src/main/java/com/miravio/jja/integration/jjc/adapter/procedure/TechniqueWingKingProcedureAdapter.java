/*
 * Equipment read and armor-write hooks, each forwarding its arguments unchanged to the same-named
 * method on EquipmentOperations and returning its result. Player armor is addressed by an int
 * index and living-entity armor by EquipmentSlot, and each handle method has a matching
 * will-handle query taking the same arguments.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TechniqueWingKingProcedureAdapter {
    private TechniqueWingKingProcedureAdapter() {
    }

    /**
     * original is the stack the caller read; the returned stack is whatever EquipmentOperations
     * resolves from it, which may be that same stack.
     */
    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    /**
     * Takes both the replacement and the previous stack at one armor index; the boolean comes
     * straight from EquipmentOperations.
     */
    public static boolean shouldReturnPreviousArmor(Entity entity, int armorIndex, ItemStack replacementStack, ItemStack previousStack) {
        return EquipmentOperations.shouldReturnPreviousArmor(entity, armorIndex, replacementStack, previousStack);
    }

    public static boolean handlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) {
        return EquipmentOperations.handlePlayerArmorInventorySet(entity, armorIndex, stack);
    }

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
