/*
 * Wraps Item.mineBlock for every item, but changes behaviour only when the item is a
 * BlackRopeItem. Other items pass straight through to the native method with their own result.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.BlackRopeItemAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.item.BlackRopeItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Item.class)
public abstract class BlackRopeItemMixin {
    @WrapMethod(method = "mineBlock", require = 1)
    private boolean jja$handleBlackRopeMiningAfterNativeFlow(
            ItemStack itemStack,
            Level level,
            BlockState blockState,
            BlockPos pos,
            LivingEntity entity,
            Operation<Boolean> original
    ) {
        boolean blackRope = (Object) this instanceof BlackRopeItem;
        // For a black rope, the native flow receives m_41777_ of the stack, while the adapter
        // below works on the caller's original stack.
        boolean result = original.call(blackRope ? itemStack.m_41777_() : itemStack, level, blockState, pos, entity);
        // A black rope's native boolean is discarded, and the adapter's return becomes the result.
        return blackRope ? BlackRopeItemAdapter.applyMiningDurability(itemStack, entity) : result;
    }
}
