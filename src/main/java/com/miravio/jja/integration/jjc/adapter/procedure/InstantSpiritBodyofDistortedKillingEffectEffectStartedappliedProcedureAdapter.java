/*
 * Passes the instant spirit body start procedure's equipment reads, previous-armor checks and
 * armor commands to EquipmentOperations.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Routes equipment reads, armor returns and armor commands of the Mahito transformation start procedure. */
public final class InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedureAdapter {

    private InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedureAdapter() {}

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    /**
     * This check takes the command string, not the armor index and replacement stack that the tick
     * adapter uses.
     */
    public static boolean shouldReturnPreviousArmor(Entity entity, String command, ItemStack previousStack) {
        return EquipmentOperations.shouldReturnPreviousArmor(entity, command, previousStack);
    }

    /**
     * The arguments reach beginNativeCommand in swapped order, entity first, and the resulting
     * CommandScope goes back to the caller unchanged.
     */
    public static EquipmentOperations.CommandScope beginArmorCommand(String command, Entity entity) {
        return EquipmentOperations.beginNativeCommand(entity, command);
    }
}
