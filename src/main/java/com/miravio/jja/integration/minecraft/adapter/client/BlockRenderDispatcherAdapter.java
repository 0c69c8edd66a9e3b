/*
 * Hides curtain blocks from block rendering while CurtainClientState.shouldRenderShellBlocks is
 * false. shouldSkipCurtainRender tests the state against CurtainBlocks.CURTAIN.
 * resolveCurtainRenderState swaps a skipped state for the default state of Blocks.f_50016_ and
 * leaves every other state as given.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainBlocks;
import com.miravio.jja.jujutsu.barrier.curtain.client.CurtainClientState;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Adapts classes from {@code net.minecraft.client.renderer.block}.
 */
public final class BlockRenderDispatcherAdapter {
    private BlockRenderDispatcherAdapter() {
    }

    public static boolean shouldSkipCurtainRender(BlockState state) {
        return state.m_60713_(CurtainBlocks.CURTAIN.get()) && !CurtainClientState.shouldRenderShellBlocks();
    }

    public static BlockState resolveCurtainRenderState(BlockState state) {
        return shouldSkipCurtainRender(state) ? Blocks.f_50016_.m_49966_() : state;
    }
}
