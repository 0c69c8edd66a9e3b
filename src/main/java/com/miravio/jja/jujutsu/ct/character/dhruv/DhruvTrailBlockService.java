package com.miravio.jja.jujutsu.ct.character.dhruv;

import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Trail blocks are JJC domain blocks whose block entity carries the trail flag and the id of the
 * shikigami that left them. When that shikigami leaves the level, its trail around it goes too.
 */
public final class DhruvTrailBlockService {
    static final int CLEANUP_RADIUS = 16;

    private DhruvTrailBlockService() {
    }

    /** Only a trail-making shikigami that died takes its trail along; unloading keeps it. */
    public static boolean shouldHandleCleanupOnLeave(@Nullable Entity entity) {
        return entity instanceof LivingEntity living && living.m_21224_()
                && EntityPersistentData.get(entity, DhruvEntityData.TRAIL);
    }

    public static void cleanupTrackedTrailBlocks(ServerLevel level, Entity shikigami) {
        UUID shikigamiId = shikigami.m_20148_();
        BlockPos center = shikigami.m_20183_();
        for (BlockPos pos : BlockPos.m_121976_(center.m_123341_() - CLEANUP_RADIUS, center.m_123342_() - CLEANUP_RADIUS,
                center.m_123343_() - CLEANUP_RADIUS, center.m_123341_() + CLEANUP_RADIUS,
                center.m_123342_() + CLEANUP_RADIUS, center.m_123343_() + CLEANUP_RADIUS)) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null && EntityPersistentData.get(blockEntity, DhruvEntityData.TRAIL)
                    && shikigamiId.equals(EntityPersistentData.get(blockEntity, DhruvEntityData.TRAIL_SHIKIGAMI_UUID))) {
                level.m_7731_(pos.m_7949_(), Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }
}
