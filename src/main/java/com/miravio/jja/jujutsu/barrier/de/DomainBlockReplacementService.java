/*
 * Wraps BarrierBlockRestorationService's hole-repair, barrier-removal and replacement helpers for
 * domain use. Only the hole-repair path adds anything: it reads the block state before and after
 * the repair and reports both states to DomainExpansionDimensionLinkService. The runnable form
 * does the before, delegate and after steps in one call. The scope form captures the old state at
 * begin and reports on afterRepair. The restore and replacement methods pass straight through to
 * the delegate.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;
import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService.BarrierRemovalScope;
import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService.BarrierReplacementScope;
import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService.HoleRepairScope;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class DomainBlockReplacementService {
	private DomainBlockReplacementService() {
	}

	/**
	 * The old state has to be read before the delegate runs repairHole, because afterwards the
	 * position holds the repaired block. The link service receives both states only after the
	 * delegate returns.
	 */
	public static void preserveOriginalBlockEntityAfterDomainHoleRepair(LevelAccessor level, BlockPos pos, Runnable repairHole) {
		BlockState oldState = level.m_8055_(pos);
		BarrierBlockRestorationService.preserveOriginalBlockEntityAfterHoleRepair(level, pos, repairHole);
		DomainExpansionDimensionLinkService.recordLinkedBarrierHoleRestored(level, pos, oldState, level.m_8055_(pos));
	}

	/**
	 * The old state is captured before the delegate scope begins. Callers then call afterRepair on
	 * the returned scope once the block has been placed, and that call triggers the link record.
	 */
	public static DomainHoleRepairScope beginDomainHoleRepair(LevelAccessor level, BlockPos pos) {
		BlockState oldState = level.m_8055_(pos);
		HoleRepairScope delegate = BarrierBlockRestorationService.beginHoleRepair(level, pos);
		return new DomainHoleRepairScope(level, pos, oldState, delegate);
	}

	public static final class DomainHoleRepairScope {
		private final LevelAccessor world;
		private final BlockPos pos;
		private final BlockState oldState;
		private final HoleRepairScope delegate;
		/**
		 * Set on the first afterRepair call, so the delegate and the link record each run at most
		 * once per scope.
		 */
		private boolean completed;

		private DomainHoleRepairScope(LevelAccessor world, BlockPos pos, BlockState oldState, HoleRepairScope delegate) {
			this.world = world;
			this.pos = pos;
			this.oldState = oldState;
			this.delegate = delegate;
		}

		public void afterRepair() {
			if (this.completed) {
				return;
			}
			// Marked before delegating, so a repeated call returns early even if the first call
			// threw partway through.
			this.completed = true;
			this.delegate.afterRepair();
			DomainExpansionDimensionLinkService.recordLinkedBarrierHoleRestored(this.world, this.pos, this.oldState, this.world.m_8055_(this.pos));
		}
	}

	public static void restoreOriginalBlockEntityAfterBarrierRestore(LevelAccessor level, BlockPos pos, Runnable restoreBlock) {
		BarrierBlockRestorationService.restoreOriginalBlockEntityAfterBarrierRemoval(level, pos, restoreBlock);
	}

	public static BarrierRemovalScope beginBarrierRestore(LevelAccessor level, BlockPos pos) {
		return BarrierBlockRestorationService.beginBarrierRemoval(level, pos);
	}

	/**
	 * The BooleanSupplier is adapted by a method reference to the functional type the delegate
	 * takes, and the delegate's result is returned unchanged.
	 */
	public static boolean replaceBlockForDomainReplacement(LevelAccessor level, BlockPos pos, BlockState newState, BooleanSupplier replaceBlock) {
		return BarrierBlockRestorationService.replaceBarrierPreservingBlockEntity(level, pos, newState, replaceBlock::getAsBoolean);
	}

	public static ReplacementScope beginDomainReplacement(LevelAccessor level, BlockPos pos, BlockState newState) {
		return new ReplacementScope(BarrierBlockRestorationService.beginBarrierReplacement(level, pos, newState));
	}

	public static final class ReplacementScope {
		private final BarrierReplacementScope delegate;

		private ReplacementScope(BarrierReplacementScope delegate) {
			this.delegate = delegate;
		}

		/**
		 * The placed flag is forwarded as is. Unlike hole repair, this path makes no
		 * linked-dimension record.
		 */
		public void afterPlacement(boolean placed) {
			this.delegate.afterPlacement(placed);
		}
	}
}
