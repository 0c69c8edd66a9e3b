package com.miravio.jja.jujutsu.rct;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Using the RCT mastery item grants the first RCT comprehension once and consumes the item.
 */
final class RCTMasteryItemHandler {
    private RCTMasteryItemHandler() {
    }

    /**
     * Returns true when the item was used up.
     */
    static boolean handle(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemStack) {
        if (!(entity instanceof ServerPlayer player) || RCTMath.isCursedSpirit(player)
                || RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_1_ID)) {
            return false;
        }
        if (!RCTAdvancementHelper.award(player, RCTAdvancementHelper.RCT_1_ID)) {
            return false;
        }
        if (!player.m_7500_() && itemStack != null) {
            itemStack.m_41774_(1);
        }
        RCTProgressionService.refresh(player);
        return true;
    }
}
