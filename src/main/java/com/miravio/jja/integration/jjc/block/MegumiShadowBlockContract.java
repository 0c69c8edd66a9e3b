/*
 * Static bridge that lets ShadowBlock reach the Megumi shadow logic without holding any state.
 * Collision and entity-inside calls go to MegumiShadowCollision, while storage opening and ticking
 * go to MegumiShadowLifecycle. Block entities are always built as ShadowBlockEntity.
 */
package com.miravio.jja.integration.jjc.block;

import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowBlocks;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowCollision;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowLifecycle;
import com.miravio.jja.jujutsu.ct.character.megumi.ShadowBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

final class MegumiShadowBlockContract {

	private MegumiShadowBlockContract() {}

	public static boolean canPassThrough(BlockGetter level, BlockPos pos, Entity entity) {
		return MegumiShadowCollision.canEntityPassThroughShadow(level, pos, entity);
	}

	public static void onEntityInside(Level level, BlockPos pos, Entity entity) {
		MegumiShadowCollision.onEntityInsideShadow(level, pos, entity);
	}

	public static boolean tryOpenStorage(Level level, BlockPos pos, Player player) {
		return MegumiShadowLifecycle.tryOpenStorage(level, pos, player);
	}

	public static BlockEntity createBlockEntity(BlockPos pos, BlockState state) {
		return new ShadowBlockEntity(pos, state);
	}

	/**
	 * Compares by identity against the registered shadow block entity type; ShadowBlock hands out
	 * the tick method below only when this returns true.
	 */
	public static boolean isShadowBlockEntityType(BlockEntityType<?> type) {
		return type == MegumiShadowBlocks.SHADOW_BLOCK_ENTITY.get();
	}

	/**
	 * The cast to ShadowBlockEntity relies on that type check having passed before this method was
	 * issued as the ticker; any other block entity reaching here would throw ClassCastException.
	 */
	public static void tick(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
		MegumiShadowLifecycle.tickShadowBlock(level, pos, state, (ShadowBlockEntity) blockEntity);
	}
}
