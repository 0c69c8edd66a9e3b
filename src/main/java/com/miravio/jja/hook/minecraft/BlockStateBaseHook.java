/*
 * Overrides a block's collision shape for an entity that HanamiPlantPassThroughService lets pass
 * through the block at that position. Such an entity gets either a thin top shape or
 * Shapes.m_83040_(), while other entities and non-entity contexts get null so that the caller's
 * own shape stands.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiPlantPassThroughService;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockStateBaseHook {
    /**
     * Built from corner (0, 14, 0) to (16, 16, 16), the top two units of the block's 16-unit span.
     */
    private static final VoxelShape HANAMI_PLANT_SCAFFOLDING_TOP = Block.m_49796_(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    private BlockStateBaseHook() {}

    @Nullable
    public static VoxelShape resolveCollisionShapeOverride(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only an entity context carries an entity to test, so any other context keeps the normal
        // shape.
        if (!(context instanceof EntityCollisionContext entityContext)) {
            return null;
        }
        Entity entity = entityContext.m_193113_();
        return HanamiPlantPassThroughService.canPassThrough(level, pos, state, entity)
                ? resolveHanamiPlantScaffoldingShape(pos, context)
                : null;
    }

    static VoxelShape resolveHanamiPlantScaffoldingShape(BlockPos pos, CollisionContext context) {
        // The top shape is chosen only when the m_6513_ check on the full shape passes and
        // m_6226_() is false; if either fails, the result is Shapes.m_83040_().
        return context.m_6513_(Shapes.m_83144_(), pos, true) && !context.m_6226_()
                ? HANAMI_PLANT_SCAFFOLDING_TOP
                : Shapes.m_83040_();
    }
}
