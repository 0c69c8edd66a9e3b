/*
 * Gives BlackRopeItem a block-mining method whose whole result comes from BlackRopeItemHook.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.BlackRopeItemHook;

import net.mcreator.jujutsucraft.item.BlackRopeItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = BlackRopeItem.class, remap = false)
public abstract class BlackRopeItemMixin {
    /**
     * With remap = false, the name must be the runtime name m_6813_. This unannotated method is
     * merged into BlackRopeItem, replacing a same-signature method there or overriding the
     * inherited one.
     */
    public boolean m_6813_(ItemStack itemStack, Level level, BlockState blockState, BlockPos pos,
                           LivingEntity entity) {
        return BlackRopeItemHook.mineBlock(itemStack, level, blockState, pos, entity);
    }
}
