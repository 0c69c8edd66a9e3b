/*
 * Bridges domain-hole tick updates to the domain API: one method decides whether an exterior
 * mirror repair is skipped, the other runs a block repair while preserving the original block
 * entity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public final class DomainHoleOnTickUpdateProcedureHook {

    private DomainHoleOnTickUpdateProcedureHook() {
    }

    /**
     * A null world returns false, meaning no skip; otherwise the coordinates become a block
     * position for the API check.
     */
    public static boolean shouldSkipExteriorMirrorRepair(LevelAccessor world, double x, double y, double z) {
        if (world == null) {
            return false;
        }
        return JjaDomainApi.shouldSkipExteriorMirrorDomainHoleRepair(world, BlockPos.m_274561_(x, y, z));
    }

    public static void preserveOriginalBlockEntityAfterDomainHoleRepair(
        LevelAccessor world,
        BlockPos pos,
        Runnable repairBlock
    ) {
        JjaDomainApi.preserveOriginalBlockEntityAfterDomainHoleRepair(world, pos, repairBlock);
    }
}
