/*
 * Decides whether the view-blocking screen overlay is drawn, keeping the vanilla decision but
 * letting HanamiPlantPassThroughService cancel it for pass-through plants.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiPlantPassThroughService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client adapter for pass-through plant screen-overlay policy.
 */
public final class ScreenEffectRendererAdapter {
    private ScreenEffectRendererAdapter() {}

    public static boolean shouldRenderViewBlockingOverlay(BlockState state, BlockGetter level, BlockPos pos, Player player, boolean vanillaViewBlocking) {
        // The plant check runs only when vanilla already blocks the view; a false
        // vanillaViewBlocking short-circuits it and the result is false.
        return vanillaViewBlocking
                && !HanamiPlantPassThroughService.shouldSuppressPassThroughPlantOverlay(
                        level, pos, state, player);
    }
}
