/*
 * Widens the renderer's spectator check. A true input stays true. Otherwise the viewer counts as a
 * spectator when the block state read at cameraPos matches MegumiShadowBlocks.SHADOW_BLOCK.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.technique.family.megumi.MegumiShadowBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public final class LevelRendererHook {
    private LevelRendererHook() {
    }

    public static boolean shouldTreatShadowViewerAsSpectator(boolean spectator) {
        if (spectator) {
            return true;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Without the level, player or f_91063_ there is nothing to test, so false is returned.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.f_91063_ == null) {
            return false;
        }

        BlockPos cameraPos = minecraft.f_91063_.m_109153_().m_90588_();
        return minecraft.f_91073_.m_8055_(cameraPos).m_60713_(MegumiShadowBlocks.SHADOW_BLOCK.get());
    }
}
