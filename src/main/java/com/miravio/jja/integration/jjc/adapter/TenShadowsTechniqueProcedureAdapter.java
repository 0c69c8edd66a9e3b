/*
 * Forwards Ten Shadows armor and equipment hooks to TenShadowsRecallAdapterSupport, passing every
 * argument through unchanged and returning that class's result as is. It keeps no state, so any
 * rule about which stack or boolean comes back lives in the support class. Each handle method has
 * a will-handle partner that takes the same arguments.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TenShadowsTechniqueProcedureAdapter {
    /**
     * Private constructor blocks instances; callers use only the static entry points.
     */
    private TenShadowsTechniqueProcedureAdapter() {
    }

    /**
     * The slot and the stack the caller would otherwise read are both handed over, and the support
     * class's choice is returned unchanged.
     */
    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return TenShadowsRecallAdapterSupport.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static boolean shouldReturnPreviousArmor(Entity entity, int armorIndex, ItemStack replacementStack, ItemStack previousStack) {
        return TenShadowsRecallAdapterSupport.shouldReturnPreviousArmor(entity, armorIndex, replacementStack, previousStack);
    }

    /**
     * The boolean comes straight from the support class; this method adds no check of its own on
     * the index or the stack.
     */
    public static boolean handlePlayerArmorInventorySet(Entity entity, int armorInventoryIndex, ItemStack stack) {
        return TenShadowsRecallAdapterSupport.handlePlayerArmorInventorySet(entity, armorInventoryIndex, stack);
    }

    public static boolean willHandlePlayerArmorInventorySet(Entity entity, int armorInventoryIndex, ItemStack stack) {
        return TenShadowsRecallAdapterSupport.willHandlePlayerArmorInventorySet(entity, armorInventoryIndex, stack);
    }

    /**
     * Mirrors handlePlayerArmorInventorySet for a LivingEntity addressed by EquipmentSlot instead
     * of an armor index.
     */
    public static boolean handleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack stack) {
        return TenShadowsRecallAdapterSupport.handleLivingArmorSet(livingEntity, equipmentSlot, stack);
    }

    public static boolean willHandleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack stack) {
        return TenShadowsRecallAdapterSupport.willHandleLivingArmorSet(livingEntity, equipmentSlot, stack);
    }
}
