/*
 * Tells block rendering whether to skip a block state. It skips a state only when m_60713_ matches
 * CURTAIN_SHELL and CurtainClientState says shell blocks should not render.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.domain.de.curtain.CurtainBlocks;
import com.miravio.jja.feature.jja.domain.de.curtain.client.CurtainClientState;

import net.minecraft.world.level.block.state.BlockState;

public final class BlockRenderDispatcherHook {
    private BlockRenderDispatcherHook() {
    }

    public static boolean shouldSkipCurtainShellRender(BlockState state) {
        return state.m_60713_(CurtainBlocks.CURTAIN_SHELL.get())
                && !CurtainClientState.shouldRenderShellBlocks();
    }
}
