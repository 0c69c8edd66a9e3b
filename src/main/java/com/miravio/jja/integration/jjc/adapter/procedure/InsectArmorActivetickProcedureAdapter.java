/*
 * Hooks for the insect armor active tick that pass equipment reads, armor writes and effect
 * visibility to EquipmentOperations and InsectArmorEffectVisibility, with arguments and results
 * unchanged. Player armor writes are addressed by inventory armor index and living-entity writes
 * by EquipmentSlot. Each kind of write has a handle method that acts and a willHandle method that
 * takes the same arguments and only returns a boolean.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.ct.jjc.effect.InsectArmorEffectVisibility;

import java.util.function.Predicate;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Procedure-level JJC parity and context routing for insect armor active tick. */
public final class InsectArmorActivetickProcedureAdapter {

    private InsectArmorActivetickProcedureAdapter() {}

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static MobEffectInstance resolveHiddenEffect(MobEffectInstance effectInstance) {
        // The effect instance goes through InsectArmorEffectVisibility.normalize, and its result
        // is returned as is.
        return InsectArmorEffectVisibility.normalize(effectInstance);
    }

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
