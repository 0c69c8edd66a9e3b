/*
 * Lets qualifying players pass through collidable pass-through plants and hides the suffocation
 * and overlay effects they would get inside one. An entity qualifies only if it is a Player and
 * JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(entity, 14) returns true; the block side defers
 * to HanamiPlantAbsorptionRules.isCollidablePassThroughPlant. For suffocation, a thin box at the
 * entity's eye position is scanned, and suppression is granted only when at least one suffocating
 * block meets it and every such block is passable for that entity.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;

public final class HanamiPlantPassThroughService {

    /**
     * For an entity whose m_20205_ is 0.6, the eye box measures 0.48 by 1.0E-6 by 0.48, centred on
     * m_146892_.
     */
    private static final double VANILLA_IN_WALL_EYE_BOX_WIDTH_SCALE = 0.8D;
    private static final double VANILLA_IN_WALL_EYE_BOX_HEIGHT = 1.0E-6D;

    private HanamiPlantPassThroughService() {
    }

    public static boolean canPassThrough(
            @Nullable BlockGetter level,
            @Nullable BlockPos pos,
            @Nullable BlockState state,
            @Nullable Entity entity
    ) {
        return isEligiblePassThroughEntity(entity) && isPassThroughPlantAt(level, pos, state);
    }

    public static boolean shouldSuppressPassThroughPlantSuffocation(@Nullable Entity entity) {
        // Returns false, leaving suffocation alone, for a null entity, one with f_19794_ set, or
        // one with no level.
        if (entity == null || entity.f_19794_ || entity.m_9236_() == null) {
            return false;
        }
        return scanIntersectingSuffocationBlocks(entity.m_9236_(), entity, vanillaInWallEyeBox(entity))
                .shouldSuppressVanillaInWall();
    }

    public static boolean shouldSuppressPassThroughPlantOverlay(
            @Nullable BlockGetter level,
            @Nullable BlockPos pos,
            @Nullable BlockState state,
            @Nullable Entity entity
    ) {
        // Overlay suppression uses exactly the same test as passing through.
        return canPassThrough(level, pos, state, entity);
    }

    private static boolean isEligiblePassThroughEntity(@Nullable Entity entity) {
        // Both conditions are required; the technique number 14 is passed to the runtime API as
        // is.
        return entity instanceof Player
                && JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(entity, 14);
    }

    private static boolean isPassThroughPlantAt(
            @Nullable BlockGetter level,
            @Nullable BlockPos pos,
            @Nullable BlockState state
    ) {
        return HanamiPlantAbsorptionRules.isCollidablePassThroughPlant(level, pos, state);
    }

    private static AABB vanillaInWallEyeBox(Entity entity) {
        double featherEyeHeight = VANILLA_IN_WALL_EYE_BOX_HEIGHT;
        double eyeWidth = entity.m_20205_() * VANILLA_IN_WALL_EYE_BOX_WIDTH_SCALE;
        return AABB.m_165882_(
                entity.m_146892_(),
                eyeWidth,
                featherEyeHeight,
                eyeWidth);
    }

    private static SuffocationBlockScan scanIntersectingSuffocationBlocks(
            BlockGetter level,
            Entity entity,
            AABB eyeBox
    ) {
        boolean foundPassThroughPlant = false;
        // Stops at the first intersecting suffocating block the entity cannot pass, so one solid
        // block beside any number of passable plants yields BLOCKED_BY_SOLID whatever the
        // iteration order.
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
        // The state's m_60812_ shape is shifted by the block's x, y and z into world coordinates
        // before testing overlap with the eye box; without the shift it would be compared in
        // block-local space.
        return !state.m_60795_()
                && state.m_60828_(level, pos)
                && Shapes.m_83157_(
                        state.m_60812_(level, pos).m_83216_(
                                (double) pos.m_123341_(),
                                (double) pos.m_123342_(),
                                (double) pos.m_123343_()),
                        Shapes.m_83064_(eyeBox),
                        BooleanOp.f_82689_);
    }

    private enum SuffocationBlockScan {
        NO_INTERSECTING_SUFFOCATION,
        PASS_THROUGH_PLANT_ONLY,
        BLOCKED_BY_SOLID;

        /**
         * An eye box meeting no suffocating block returns false, so only a box touching passable
         * plants alone suppresses the in-wall effect.
         */
        boolean shouldSuppressVanillaInWall() {
            return this == PASS_THROUGH_PLANT_ONLY;
        }
    }
}
