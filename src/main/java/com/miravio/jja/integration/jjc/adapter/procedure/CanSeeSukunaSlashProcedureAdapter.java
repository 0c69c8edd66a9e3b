/*
 * Serves the slash-visibility procedure. Its equipment reads go through EquipmentOperations, and a
 * separate test asks OkkotsuDismantleVisibilityService whether a viewer can see a copied
 * dismantle.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuDismantleVisibilityService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CanSeeSukunaSlashProcedureAdapter {
    private CanSeeSukunaSlashProcedureAdapter() {}

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot,
            ItemStack original) {
        // The original stack is handed along, and whatever EquipmentOperations returns becomes the
        // value of the read.
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static boolean canSeeCopiedDismantle(Entity viewer) {
        return OkkotsuDismantleVisibilityService.canSeeCopiedDismantle(viewer);
    }
}
