/*
 * Entry point for using the RCT mastery item; it forwards the world, position, entity and stack to
 * RCTMasteryItemHandler and returns its result.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class RCTMasteryItem {
    private RCTMasteryItem() {
    }

    public static boolean handle(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemStack) {
        return RCTMasteryItemHandler.handle(world, x, y, z, entity, itemStack);
    }
}
