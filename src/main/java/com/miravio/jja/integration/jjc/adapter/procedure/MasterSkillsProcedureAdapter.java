/*
 * Offers a mastery item use to the RCT handler first, and to the domain mastery handler only when
 * the RCT handler returns false; the result is true if either one handled it.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainMasteryItemHandler;
import com.miravio.jja.jujutsu.rct.RCTMasteryItem;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class MasterSkillsProcedureAdapter {
    private MasterSkillsProcedureAdapter() {
    }

    public static boolean handle(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemStack) {
        return RCTMasteryItem.handle(world, x, y, z, entity, itemStack)
                || DomainMasteryItemHandler.handle(world, x, y, z, entity, itemStack);
    }
}
