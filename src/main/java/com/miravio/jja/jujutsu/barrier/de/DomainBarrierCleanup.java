/*
 * A thin layer over BarrierBlockRestorationService for placing, removing and classifying domain
 * barrier blocks, with null-guarded lookups by level and position. Block names are turned into
 * states through the service before placement.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;
import com.miravio.jja.world.jjc.content.JjcBlock;
import com.miravio.jja.world.jjc.content.JjcBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class DomainBarrierCleanup {
	private DomainBarrierCleanup() {
	}

	static boolean removeBarrierBlock(ServerLevel level, BlockPos pos) {
		return BarrierBlockRestorationService.removeBarrierBlock(level, pos);
	}

	static boolean placeDomainHoleBlock(ServerLevel level, BlockPos pos, BlockState barrierState, double delayTime) {
		return BarrierBlockRestorationService.placeDomainHoleBlock(level, pos, barrierState, delayTime);
	}

	static boolean restoreDomainHoleBarrier(ServerLevel level, BlockPos pos) {
		return BarrierBlockRestorationService.restoreDomainHoleBarrier(level, pos);
	}

	static boolean placeBarrierBlock(ServerLevel level, BlockPos pos, String blockName) {
		BlockState desiredState = resolveBlockState(blockName);
		// A name that resolves to no state returns false without touching the level.
		return desiredState != null && placeBarrierBlock(level, pos, desiredState);
	}

	static boolean placeRepaintBarrierBlock(ServerLevel level, BlockPos pos, String blockName) {
		// Repainting uses exactly the same name-based placement path.
		return placeBarrierBlock(level, pos, blockName);
	}

	static boolean placeBarrierBlock(ServerLevel level, BlockPos pos, BlockState desiredState) {
		return BarrierBlockRestorationService.placeBarrierBlock(level, pos, desiredState);
	}

	static String serializeBlockState(BlockState state) {
		return BarrierBlockRestorationService.serializeBlockState(state);
	}

	static boolean isBarrierBlock(ServerLevel level, BlockPos pos) {
		// A null level or position yields false instead of a state lookup.
		return level != null && pos != null && isBarrierBlock(level.m_8055_(pos));
	}

	static boolean isBarrierBlock(BlockState state) {
		return BarrierBlockRestorationService.isBarrierBlock(state);
	}

	static boolean isOpenBoundaryHoleBlock(ServerLevel level, BlockPos pos) {
		return level != null && pos != null && isOpenBoundaryHoleBlock(level.m_8055_(pos));
	}

	static boolean isOpenBoundaryHoleBlock(BlockState state) {
		// Any non-barrier state counts as an open hole, as does a barrier state that is a domain
		// hole. A null state does not.
		return state != null && (!isBarrierBlock(state) || isDomainHoleBlock(state));
	}

	static boolean isDomainHoleBlock(BlockState state) {
		return BarrierBlockRestorationService.isDomainHoleBlock(state);
	}

	static double resolveDomainHoleDelayTime(ServerLevel level, BlockPos pos) {
		// Returns 0 unless the position holds a domain hole with a block entity. A stored
		// "delay_time" of -3 is clamped to 0.
		if (level == null || pos == null || !isDomainHoleBlock(level.m_8055_(pos))) {
			return 0.0D;
		}
		BlockEntity blockEntity = level.m_7702_(pos);
		return blockEntity == null ? 0.0D : Math.max(0.0D, blockEntity.getPersistentData().m_128459_("delay_time"));
	}

	static boolean isInBarrierBlock(ServerLevel level, BlockPos pos) {
		return level != null && pos != null && isInBarrierBlock(level.m_8055_(pos));
	}

	static boolean isInBarrierBlock(BlockState state) {
		// Matches only the IN_BARRIER block itself, which is narrower than isBarrierBlock.
		return state != null && state.m_60713_(JjcBlocks.get(JjcBlock.IN_BARRIER));
	}

	@Nullable
	static BlockState resolveBlockState(String blockName) {
		return BarrierBlockRestorationService.resolveBlockState(blockName);
	}

	static BlockState resolveRestoredState(String blockName) {
		return BarrierBlockRestorationService.resolveRestoredState(blockName);
	}

	static String normalizeBlockStateName(String blockName) {
		return BarrierBlockRestorationService.normalizeBlockStateName(blockName);
	}
}
