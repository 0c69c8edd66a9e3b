/*
 * Opens a domain-hole repair scope for one block position from the native Domain Hole tick script.
 * The scope object from the replacement service is handed straight back to the caller.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainBlockReplacementService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

/**
 * Additive adapter for the native Domain Hole tick script.
 */
public final class DomainHoleOnTickUpdateProcedureAdapter {
	private DomainHoleOnTickUpdateProcedureAdapter() {
	}

	public static DomainBlockReplacementService.DomainHoleRepairScope beginDomainHoleRepair(LevelAccessor world, BlockPos pos) {
		// The adapter keeps no reference to the returned scope; only the caller holds it.
		return DomainBlockReplacementService.beginDomainHoleRepair(world, pos);
	}
}
