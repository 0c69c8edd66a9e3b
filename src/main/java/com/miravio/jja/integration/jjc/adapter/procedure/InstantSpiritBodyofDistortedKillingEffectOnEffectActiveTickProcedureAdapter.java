/*
 * Hooks for the instant spirit body effect tick that pass equipment reads and armor writes to
 * EquipmentOperations, with arguments and results unchanged. Player armor writes are addressed by
 * inventory armor index and living-entity writes by EquipmentSlot. Each kind of write has a handle
 * method that acts and a willHandle method that takes the same arguments and returns only a
 * boolean.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Routes equipment reads and armor writes of the Mahito transformation effect tick. */
public final class InstantSpiritBodyofDistortedKillingEffectOnEffectActiveTickProcedureAdapter {

    private InstantSpiritBodyofDistortedKillingEffectOnEffectActiveTickProcedureAdapter() {}

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    /**
     * The previous-armor check compares by armor index, replacement stack and previous stack,
     * unlike the start adapter's command-based check.
     */
    public static boolean shouldReturnPreviousArmor(Entity entity, int armorIndex, ItemStack replacementStack, ItemStack previousStack) {
        return EquipmentOperations.shouldReturnPreviousArmor(entity, armorIndex, replacementStack, previousStack);
    }

    public static boolean handlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) { return EquipmentOperations.handlePlayerArmorInventorySet(entity, armorIndex, stack); }

    public static boolean willHandlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) { return EquipmentOperations.willHandlePlayerArmorInventorySet(entity, armorIndex, stack); }

    public static boolean handleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack stack) { return EquipmentOperations.handleLivingArmorSet(livingEntity, equipmentSlot, stack); }

    public static boolean willHandleLivingArmorSet(LivingEntity entity, EquipmentSlot slot, ItemStack stack) { return EquipmentOperations.willHandleLivingArmorSet(entity, slot, stack); }

    public static int clearMatchingManagedItems(Entity entity, Predicate<ItemStack> predicate, int maxCount) {
        // Only living entities reach EquipmentOperations. Any other entity clears nothing and
        // yields 0, and so does null, since instanceof is false for null.
        return entity instanceof LivingEntity livingEntity ? EquipmentOperations.clearMatchingManagedItems(livingEntity, predicate, maxCount) : 0;
    }
}
