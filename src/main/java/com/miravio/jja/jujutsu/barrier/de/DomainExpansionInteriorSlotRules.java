/*
 * Tests whether a position lies in the square slot around an interior center: its distance must be
 * strictly under half the spacing on both x and z, with y ignored.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionInteriorSlotRules {
	private DomainExpansionInteriorSlotRules() {}
	static boolean isInInteriorSlot(Vec3 position, Vec3 interiorCenter, double slotSpacing) {
		// With spacing 500, offsets up to just under 250 pass and 250 itself fails.
		double halfSlot = slotSpacing * 0.5;
		return Math.abs(position.f_82479_ - interiorCenter.f_82479_) < halfSlot
				&& Math.abs(position.f_82481_ - interiorCenter.f_82481_) < halfSlot;
	}

}
