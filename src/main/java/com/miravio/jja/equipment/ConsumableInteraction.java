/*
 * Static front for consumable item use that forwards to ConsumableUseSupport. confirm passes
 * world, entity and shouldConsume and returns its boolean verdict. applyCooldown passes a tick
 * count for the stack. displayRejected calls displayDontUse for the entity.
 */
package com.miravio.jja.equipment;

import com.miravio.jja.equipment.item.ConsumableUseSupport;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class ConsumableInteraction {
    private ConsumableInteraction() {
    }

    public static boolean confirm(LevelAccessor world, Entity entity, boolean shouldConsume) {
        return ConsumableUseSupport.confirmConsumableUse(world, entity, shouldConsume);
    }

    public static void applyCooldown(Entity entity, ItemStack stack, int cooldownTicks) {
        ConsumableUseSupport.applyCooldown(entity, stack, cooldownTicks);
    }

    public static void displayRejected(Entity entity) {
        ConsumableUseSupport.displayDontUse(entity);
    }
}
