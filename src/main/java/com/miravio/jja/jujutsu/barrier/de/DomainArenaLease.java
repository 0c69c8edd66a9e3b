/*
 * Reference-counted claim on one arena center, with mutable sets of generated block positions for
 * that arena. The count starts at 1 for the acquirer, and releaseReference reports true exactly
 * when the last holder lets go. A release past zero throws.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

final class DomainArenaLease {

	private final Vec3 center;
	private final Set<BlockPos> generatedBlocks = new HashSet<>();
	private final Set<BlockPos> generatedBoundaryBlocks = new HashSet<>();
	private int references = 1;

	DomainArenaLease(Vec3 center) {
		this.center = center;
	}

	Vec3 center() {
		return this.center;
	}

	Set<BlockPos> generatedBlocks() {
		return this.generatedBlocks;
	}

	Set<BlockPos> generatedBoundaryBlocks() {
		return this.generatedBoundaryBlocks;
	}

	void retain() {
		this.references++;
	}

	boolean releaseReference() {
		if (this.references <= 0) {
			throw new IllegalStateException("Interior arena lease was already released");
		}
		this.references--;
		return this.references == 0;
	}

}
