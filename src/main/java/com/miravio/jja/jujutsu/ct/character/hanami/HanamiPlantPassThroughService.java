package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiPlantAbsorptionRules;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decides whether a player with THE FLOWER technique may pass through
 * collidable plant blocks.
 *
 * <p>Also decides whether vanilla in-wall suffocation should be suppressed
 * when only such plants intersect the entity's eye box, and whether the
 * plant overlay should be suppressed for a block.</p>
 */
public final class HanamiPlantPassThroughService {
    /** Width scale and height of the eye box used for the vanilla in-wall check. */
    private static final double VANILLA_IN_WALL_EYE_BOX_WIDTH_SCALE = 0.8;
    /**
     * Together with the 0.8 width scale this makes a nearly flat box at eye height. Example: a
     * 0.6-wide entity gets a 0.48 by 0.48 box.
     */
    private static final double VANILLA_IN_WALL_EYE_BOX_HEIGHT = 1.0E-6;

    private HanamiPlantPassThroughService() {
    }

    /**
     * Whether this exact block should be treated as collision-free for this entity.
     */
    public static boolean canPassThrough(
            @Nullable BlockGetter level,
            @Nullable BlockPos pos,
            @Nullable BlockState state,
            @Nullable Entity entity
    ) {
        return isEligiblePassThroughEntity(entity) && isPassThroughPlantAt(level, pos, state);
    }

    /**
     * Whether vanilla in-wall damage should be suppressed because only
     * PASS_THROUGH plants intersect the entity's shrunk eye-box.
     */
    public static boolean shouldSuppressPassThroughPlantSuffocation(@Nullable Entity entity) {
        // No suppression without an entity or level, or with f_19794_ set.
        if (entity == null || entity.f_19794_ || entity.m_9236_() == null) {
            return false;
        }

        AABB eyeBox = vanillaInWallEyeBox(entity);
        return scanIntersectingSuffocationBlocks(entity.m_9236_(), entity, eyeBox).shouldSuppressVanillaInWall();
    }

    /**
     * Whether the plant overlay should be suppressed for this block and entity.
     */
    public static boolean shouldSuppressPassThroughPlantOverlay(
            @Nullable BlockGetter level,
            @Nullable BlockPos pos,
            @Nullable BlockState state,
            @Nullable Entity entity
    ) {
        // The overlay follows exactly the same rule as collision pass-through.
        return canPassThrough(level, pos, state, entity);
    }

    private static boolean isEligiblePassThroughEntity(@Nullable Entity entity) {
        // Only players with technique 14 qualify; every other entity collides normally.
        return entity instanceof Player
                && JjcPlayerStates.hasTechnique(entity, 14);
    }

    private static boolean isPassThroughPlantAt(
            @Nullable BlockGetter level,
            @Nullable BlockPos pos,
            @Nullable BlockState state
    ) {
        return HanamiPlantAbsorptionRules.isCollidablePassThroughPlant(level, pos, state);
    }

    private static AABB vanillaInWallEyeBox(Entity entity) {
        double width = entity.m_20205_() * VANILLA_IN_WALL_EYE_BOX_WIDTH_SCALE;
        return AABB.m_165882_(entity.m_146892_(), width, VANILLA_IN_WALL_EYE_BOX_HEIGHT, width);
    }

    private static SuffocationBlockScan scanIntersectingSuffocationBlocks(
            BlockGetter level,
            Entity entity,
            AABB eyeBox
    ) {
        boolean foundPassThroughPlant = false;
        // One intersecting block that cannot be passed through stops the scan and blocks
        // suppression. Suppression needs at least one pass-through plant and nothing else that
        // suffocates.
        for (BlockPos pos : BlockPos.m_121921_(eyeBox)) {
            BlockState state = level.m_8055_(pos);
            if (!isIntersectingSuffocatingBlock(level, pos, state, eyeBox)) {
                continue;
            }

            if (!canPassThrough(level, pos, state, entity)) {
                return SuffocationBlockScan.BLOCKED_BY_SOLID;
            }
            foundPassThroughPlant = true;
        }

        return foundPassThroughPlant
                ? SuffocationBlockScan.PASS_THROUGH_PLANT_ONLY
                : SuffocationBlockScan.NO_INTERSECTING_SUFFOCATION;
    }

    private static boolean isIntersectingSuffocatingBlock(
            BlockGetter level,
            BlockPos pos,
            BlockState state,
            AABB eyeBox
    ) {
        // Air and states failing m_60828_ never count, whatever their shape.
        if (state.m_60795_() || !state.m_60828_(level, pos)) {
            return false;
        }

        // The shape is moved to the block's world position so it can be compared with the
        // world-space eye box.
        VoxelShape shape = state.m_60812_(level, pos)
                .m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return Shapes.m_83157_(shape, Shapes.m_83064_(eyeBox), BooleanOp.f_82689_);
    }

    private enum SuffocationBlockScan {
        NO_INTERSECTING_SUFFOCATION,
        PASS_THROUGH_PLANT_ONLY,
        BLOCKED_BY_SOLID;

        /**
         * Only a plant-only overlap suppresses; an empty scan does not.
         */
        boolean shouldSuppressVanillaInWall() {
            return this == PASS_THROUGH_PLANT_ONLY;
        }
    }
}
