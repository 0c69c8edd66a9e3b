/*
 * Decides whether the view-blocking block overlay is drawn by combining the vanilla decision with
 * a Hanami plant check.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiPlantPassThroughService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class ScreenEffectRendererHook {

    private ScreenEffectRendererHook() {
    }

    public static boolean shouldRenderViewBlockingOverlay(BlockState state, BlockGetter level, BlockPos pos,
            Player player, boolean vanillaViewBlocking) {
        // Short-circuits, so the Hanami service is consulted only when vanilla would block the
        // view, and it can only remove the overlay, never add it.
        return vanillaViewBlocking
                && !HanamiPlantPassThroughService.shouldSuppressPassThroughPlantOverlay(level, pos, state, player);
    }
}
