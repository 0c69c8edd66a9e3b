/*
 * Decides whether the level renderer treats the viewer as a spectator, extending a caller-supplied
 * spectator flag with a check for the shadow block.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public final class LevelRendererAdapter {
    private LevelRendererAdapter() {}

    public static boolean shouldTreatShadowViewerAsSpectator(boolean alreadySpectator) {
        if (alreadySpectator) {
            return true;
        }
        final Minecraft minecraft = Minecraft.m_91087_();
        // If any of f_91073_, f_91074_ or f_91063_ is null, the block check cannot run and the
        // answer is false.
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null && minecraft.f_91063_ != null) {
            final BlockPos cameraPos = minecraft.f_91063_.m_109153_().m_90588_();
            // The value m_8055_ returns for cameraPos is tested against
            // MegumiShadowBlocks.SHADOW_BLOCK with m_60713_.
            return minecraft.f_91073_.m_8055_(cameraPos).m_60713_(MegumiShadowBlocks.SHADOW_BLOCK.get());
        }
        return false;
    }
}
