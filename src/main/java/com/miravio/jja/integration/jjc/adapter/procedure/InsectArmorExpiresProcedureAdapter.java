/*
 * Passes armor commands run when insect armor expires to EquipmentOperations.beginNativeCommand.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;

import net.minecraft.world.entity.Entity;

/** Routes expiry-time armor commands through the native command scope. */
public final class InsectArmorExpiresProcedureAdapter {

    private InsectArmorExpiresProcedureAdapter() {}

    /**
     * Swaps the argument order to entity then command, and returns the scope to the caller.
     */
    public static EquipmentOperations.CommandScope beginArmorCommand(String command, Entity entity) {
        return EquipmentOperations.beginNativeCommand(entity, command);
    }
}
