package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.BlockRenderDispatcherAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockRenderDispatcher.class)
public abstract class BlockRenderDispatcherMixin {
    /** A curtain block is left out of the chunk mesh while its shell is not to be seen (every renderBatched). */
    @Inject(method = "m_234355_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$skipCurtainRender(CallbackInfo ci, @Local(argsOnly = true) BlockState state) {
        if (BlockRenderDispatcherAdapter.shouldSkipCurtainRender(state)) {
            ci.cancel();
        }
    }

    /** A single curtain block drawn on its own (renderSingleBlock) is drawn as air while hidden. */
    @ModifyVariable(method = "m_110912_", at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private BlockState jja$resolveCurtainRenderState(BlockState state) {
        return BlockRenderDispatcherAdapter.resolveCurtainRenderState(state);
    }
}
