package com.miravio.jja.jujutsu.barrier.curtain;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Marker block entity of a curtain shell block. The owning curtain is found by position through
 * CurtainRuntimeService, so the block entity keeps no data of its own.
 */
public final class CurtainBlockEntity extends BlockEntity {

	public CurtainBlockEntity(BlockPos pos, BlockState state) {
		super(CurtainBlocks.CURTAIN_BLOCK_ENTITY.get(), pos, state);
	}
}
