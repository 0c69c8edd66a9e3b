/*
 * Lets a player see past a Hanami plant they are passing through by overriding the view-blocking
 * test that decides which block's in-wall overlay is shown. Vanilla's result is computed first and
 * handed to the adapter along with the block state, level, position and player. The adapter's
 * boolean becomes the final answer.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.ScreenEffectRendererAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ScreenEffectRenderer.class)
public abstract class ScreenEffectRendererMixin {
    /**
     * The isViewBlocking test of getOverlayBlock (Forge's name for the patched getViewBlockingState, so
     * not remapped): a Hanami plant the player passes through draws no in-wall overlay (place inferred:
     * the one test there).
     */
    @WrapOperation(
            method = "getOverlayBlock",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;m_60831_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)Z"),
            remap = false,
            require = 1
    )
    private static boolean jja$shouldRenderViewBlockingOverlay(BlockState state, BlockGetter level, BlockPos pos,
                                                               Operation<Boolean> original,
                                                               @Local(argsOnly = true) Player player) {
        // original.call runs before the adapter, so vanilla's test is always evaluated, even when
        // the adapter's answer ignores it. The player comes from the target method's own arguments
        // through @Local(argsOnly = true).
        return ScreenEffectRendererAdapter.shouldRenderViewBlockingOverlay(state, level, pos, player,
                original.call(state, level, pos));
    }
}
