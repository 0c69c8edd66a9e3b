/*
 * Passes JJC's equipment slot reads through EquipmentOperations, which may replace the stack read,
 * and clears the managed mythical beast amber helmet from an entity.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class JjcCuriosEquipmentAdapterSupport {
    /**
     * Item id jujutsucraft:mythical_beast_amber_helmet, used as the key for the managed-item
     * removal.
     */
    private static final ResourceLocation MYTHICAL_BEAST_AMBER_HELMET =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "mythical_beast_amber_helmet");

    private JjcCuriosEquipmentAdapterSupport() {
    }

    static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    static void clearMythicalBeastAmberHelmet(Entity entity) {
        EquipmentOperations.clearManagedItem(entity, MYTHICAL_BEAST_AMBER_HELMET);
    }
}
