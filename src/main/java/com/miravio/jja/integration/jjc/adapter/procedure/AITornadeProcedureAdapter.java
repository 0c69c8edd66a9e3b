/*
 * Sends the Tornade AI's equipment reads through the same equipment operations that the other AI
 * adapters use.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AITornadeProcedureAdapter {
    private AITornadeProcedureAdapter() {}

    /**
     * The original stack is forwarded together with the slot, and the result takes its place.
     */
    public static ItemStack resolveEquipmentRead(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(entity, slot, original);
    }
}
