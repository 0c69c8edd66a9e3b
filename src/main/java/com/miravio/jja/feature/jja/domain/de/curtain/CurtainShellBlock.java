/*
 * Defines the curtain shell block, a barrier that cannot be broken, does not occlude and cannot be
 * pushed, and whose collision depends on the entity touching it. When an entity collides with it,
 * CurtainRuntimeService decides whether that entity may pass the shell at this position. If it
 * may, the shape is empty; otherwise the normal block shape applies.
 */
package com.miravio.jja.feature.jja.domain.de.curtain;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CurtainShellBlock extends Block {
    public CurtainShellBlock() {
        // 不可破坏、无遮挡、不可推动的屏障壳。
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283927_)
                .m_60913_(-1.0F, 3600000.0F)
                .m_60918_(SoundType.f_56744_)
                .m_60955_()
                .m_222994_()
                .m_278166_(PushReaction.BLOCK)
                .m_60960_((state, level, pos) -> false)
                .m_60971_((state, level, pos) -> false));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only entity collision contexts are checked; any other context type gets the solid shape.
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            if (CurtainRuntimeService.canEntityPassThroughShell(level, pos, entity)) {
                // An empty shape lets this entity move through while the block stays solid for
                // others.
                return Shapes.m_83040_();
            }
        }
        return super.m_5939_(state, level, pos, context);
    }
}
