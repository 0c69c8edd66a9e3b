/*
 * Decides whether a barrier tick skips restoring a shadow block, and forwards block entity
 * restoration after a barrier restore to JjaDomainApi.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.jja.technique.family.megumi.MegumiShadowService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public final class JujutsuBarrierUpdateTickProcedureHook {
    private JujutsuBarrierUpdateTickProcedureHook() {}

    public static boolean shouldSkipShadowRestore(boolean clientSide, boolean managedOwnerShadowBlock) {
        // Skips only on the server side for a managed owner shadow block; clientSide true always
        // gives false.
        return !clientSide && managedOwnerShadowBlock;
    }

    public static boolean shouldSkipShadowRestore(LevelAccessor world, double x, double y, double z) {
        // A null world never skips, so the restore proceeds.
        if (world == null) {
            return false;
        }
        // Builds a block position from the coordinates, then applies the server and managed-block
        // rule above.
        return shouldSkipShadowRestore(
                world.m_5776_(),
                MegumiShadowService.isManagedOwnerShadowBlock(world, BlockPos.m_274561_(x, y, z)));
    }

    public static void restoreBlockEntityAfterBarrierRestore(
            LevelAccessor world, BlockPos pos, Runnable restoreBlock) {
        JjaDomainApi.restoreOriginalBlockEntityAfterBarrierRestore(world, pos, restoreBlock);
    }
}
