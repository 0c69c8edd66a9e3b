/*
 * Defines the curtain block, which carries a CurtainBlockEntity and gives its collision shape per
 * entity. Its properties include a destroy setting of -1, a very large second strength value, a
 * BLOCK push reaction and two block predicates that always return false. For collision checks tied
 * to an entity, CurtainRuntimeService decides whether that entity may pass. A pass gets an empty
 * shape; anything else gets the block's normal shape.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class CurtainBlock extends Block implements EntityBlock {

	public CurtainBlock() {
		super(BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283927_)
				.m_60913_(-1.0F, 3600000.0F)
				.m_60918_(SoundType.f_56744_)
				.m_222994_()
				.m_278166_(PushReaction.BLOCK)
				.m_60960_((state, level, pos) -> false)
				.m_60971_((state, level, pos) -> false));
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new CurtainBlockEntity(pos, state);
	}

	@Override
	@Deprecated
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Only contexts that carry an entity reach the pass-through check; other context types
		// fall through to the default shape.
		if (context instanceof EntityCollisionContext entityContext) {
			Entity entity = entityContext.m_193113_();
			// When the service allows the entity through, the empty shape lets it walk through
			// this position.
			if (CurtainRuntimeService.canEntityPassThroughShell(level, pos, entity)) {
				return Shapes.m_83040_();
			}
		}
		return super.m_5939_(state, level, pos, context);
	}
}
