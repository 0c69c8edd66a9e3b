/*
 * Decides for each block position whether JJC's barrier restoration leaves the block alone. A
 * position counts only on the server side, and only when MegumiShadowLifecycle reports a managed
 * owner shadow block there. For such positions the old block name becomes empty, the restore
 * decision becomes false and no barrier restore scope is opened. Elsewhere the original values
 * pass through, and the post-restore notice to DomainBarrierProjectionRuntime is sent for every
 * position.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierProjectionRuntime;
import com.miravio.jja.jujutsu.barrier.de.DomainBlockReplacementService;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowLifecycle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

/**
 * Keeps JJC's barrier block restoration away from server-side blocks managed as
 * Megumi's owner shadow block.
 */
public final class JujutsuBarrierUpdateTickProcedureAdapter {

    private JujutsuBarrierUpdateTickProcedureAdapter() {}

    public static boolean isManagedShadowRestore(boolean clientSide, boolean managedOwnerShadowBlock) {
        // With client side true the result is false whatever the shadow check says; on the server
        // with a managed block it is true.
        return !clientSide && managedOwnerShadowBlock;
    }

    public static boolean isManagedShadowRestore(
            LevelAccessor world,
            double x,
            double y,
            double z) {
        // A null world yields false, so each resolver keeps its original value. The double
        // coordinates are turned into a BlockPos for the shadow lookup.
        return world == null ? false : isManagedShadowRestore(
                world.m_5776_(),
                MegumiShadowLifecycle.isManagedOwnerShadowBlock(world, BlockPos.m_274561_(x, y, z)));
    }

    /**
     * Returns an empty old block name for a managed shadow block, otherwise the original.
     */
    public static String resolveNativeOldBlockName(
            LevelAccessor world,
            BlockPos pos,
            String original) {
        // A managed shadow position gets an empty old block name, while other positions keep the
        // original name.
        return isManagedShadowRestore(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                ? "" : original;
    }

    public static boolean resolveRestoredBlockDecision(
            LevelAccessor world,
            BlockPos pos,
            boolean original) {
        return isManagedShadowRestore(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                ? false : original;
    }

    public static BarrierBlockRestorationService.BarrierRemovalScope beginBlockEntityRestore(
            LevelAccessor world,
            BlockPos pos) {
        // A managed shadow position gets BarrierRemovalScope.noop() instead of a restore begun
        // through DomainBlockReplacementService, so the caller still receives a scope.
        return isManagedShadowRestore(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                ? BarrierBlockRestorationService.BarrierRemovalScope.noop()
                : DomainBlockReplacementService.beginBarrierRestore(world, pos);
    }

    public static void afterNativeBarrierRestore(LevelAccessor world, BlockPos pos) {
        // Runs with no shadow check, so managed shadow positions are reported too.
        DomainBarrierProjectionRuntime.observeNativeBlockRestoration(world, pos);
    }
}
