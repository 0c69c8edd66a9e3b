/*
 * Passes barrier block changes on to ScaledDomainBoundaryPortalRuntime so a linked barrier can
 * mirror its holes. A closed barrier block turning into a hole block is synced as an opened hole
 * from any server level. A hole turning back into a closed barrier is synced only when the change
 * happens in the domain dimension. Non-server worlds, null arguments and unchanged states are
 * ignored.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class DomainExpansionDimensionLinkService {
	private DomainExpansionDimensionLinkService() {}
	public static void recordLinkedBarrierHoleOpen(LevelAccessor world, BlockPos pos, BlockState oldState, BlockState newState) {
		if (!isLinkedBarrierMutationCandidate(world, pos, oldState, newState)) {
			return;
		}
		// A closed barrier is a barrier block that is not also a hole block.
		boolean oldClosedBarrier = DomainBarrierCleanup.isBarrierBlock(oldState) && !DomainBarrierCleanup.isDomainHoleBlock(oldState);
		if (oldClosedBarrier && DomainBarrierCleanup.isDomainHoleBlock(newState)) {
			ScaledDomainBoundaryPortalRuntime.syncLinkedBarrierHoleOpen((ServerLevel) world, pos);
		}
	}

	public static void recordLinkedBarrierHoleRestored(LevelAccessor world, BlockPos pos, BlockState oldState, BlockState newState) {
		if (!isLinkedBarrierMutationCandidate(world, pos, oldState, newState)) {
			return;
		}
		boolean newClosedBarrier = DomainBarrierCleanup.isBarrierBlock(newState) && !DomainBarrierCleanup.isDomainHoleBlock(newState);
		if (DomainBarrierCleanup.isDomainHoleBlock(oldState) && newClosedBarrier) {
			ServerLevel sourceLevel = (ServerLevel) world;
			if (sourceLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
				ScaledDomainBoundaryPortalRuntime.syncLinkedBarrierHoleRestored(sourceLevel, pos);
			}
		}
	}

	private static boolean isLinkedBarrierMutationCandidate(LevelAccessor world, BlockPos pos, BlockState oldState, BlockState newState) {
		// The instanceof test is what lets the callers cast the world to ServerLevel.
		return world instanceof ServerLevel && pos != null && oldState != null && newState != null && !oldState.equals(newState);
	}

}
