/*
 * Each mined block calls m_41622_ on the item stack with 2 and the mining entity. Its callback
 * passes EquipmentSlot.MAINHAND to m_21166_.
 */
package com.miravio.jja.hook.jujutsucraft;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlackRopeItemHook {
    private BlackRopeItemHook() {
    }

    public static boolean mineBlock(ItemStack itemStack, Level world, BlockState state, BlockPos pos, LivingEntity miningEntity) {
        itemStack.m_41622_(2, miningEntity, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        // True is returned whatever the block, position or world.
        return true;
    }

}
