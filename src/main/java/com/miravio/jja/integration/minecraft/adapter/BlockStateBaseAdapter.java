/*
 * Overrides block collision for entities that the Hanami pass-through service lets through plants,
 * giving them scaffolding-like collision instead of the block's own shape.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiPlantPassThroughService;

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

public final class BlockStateBaseAdapter {
    /**
     * A slab two sixteenths thick across the top of the block, spanning heights 14 to 16 in
     * block-model units.
     */
    private static final VoxelShape HANAMI_PLANT_SCAFFOLDING_TOP = Block.m_49796_(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    private BlockStateBaseAdapter() {
    }

    /**
     * Null means the block keeps its normal shape; that is the result for non-entity contexts and
     * for entities the service does not let through.
     */
    @Nullable
    public static VoxelShape resolveCollisionShapeOverride(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            return HanamiPlantPassThroughService.canPassThrough(level, pos, state, entity)
                ? resolveHanamiPlantScaffoldingShape(pos, context)
                : null;
        }
        return null;
    }

    /**
     * The top slab applies only when the m_6513_ check against a full cube at pos passes and
     * m_6226_ is false; every other case returns the Shapes.m_83040_ shape.
     */
    static VoxelShape resolveHanamiPlantScaffoldingShape(BlockPos pos, CollisionContext context) {
        return context.m_6513_(Shapes.m_83144_(), pos, true) && !context.m_6226_()
            ? HANAMI_PLANT_SCAFFOLDING_TOP
            : Shapes.m_83040_();
    }
}
