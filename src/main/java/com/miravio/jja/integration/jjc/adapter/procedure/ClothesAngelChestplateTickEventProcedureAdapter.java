/*
 * Filters the chestplate tick's equipment reads and adds flight supplements for players. The chest
 * slot can be hidden from the native tick, and every other read goes through EquipmentOperations.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.player.mobility.PlayerFlight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ClothesAngelChestplateTickEventProcedureAdapter {
    private ClothesAngelChestplateTickEventProcedureAdapter() {}

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot,
            ItemStack original) {
        // A hidden chestplate returns ItemStack.f_41583_ before EquipmentOperations is consulted.
        // Other slots, or a visible chestplate, go through it.
        if (equipmentSlot == EquipmentSlot.CHEST && PlayerFlight.shouldHideChestplateFromNativeTick(livingEntity)) {
            return ItemStack.f_41583_;
        }
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static void applyAddonFlyEffects(Entity entity) {
        // Non-player entities get no supplements.
        if (entity instanceof Player) {
            PlayerFlight.applyChestplateSupplements(entity);
        }
    }
}
