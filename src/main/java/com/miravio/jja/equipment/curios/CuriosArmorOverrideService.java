package com.miravio.jja.equipment.curios;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Whether a managed armor piece worn in Curios takes the place of the vanilla armor in a slot.
 */
public final class CuriosArmorOverrideService {
    private CuriosArmorOverrideService() {
    }

    public static boolean hasArmorOverrideEquipped(@Nullable LivingEntity entity, EquipmentSlot slot) {
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromEquipmentSlot(slot);
        return entity != null
                && logicalSlot != null
                && CuriosInventory.isAvailable()
                && CuriosInventory.findStack(entity, logicalSlot.curiosIdentifier(),
                stack -> CuriosEquipmentReadService.isManagedForLogicalSlot(stack, logicalSlot)).isPresent();
    }
}
