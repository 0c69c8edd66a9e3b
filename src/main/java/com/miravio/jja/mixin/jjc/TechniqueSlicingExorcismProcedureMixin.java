/*
 * Changes two numeric literals in the slicing exorcism procedure's execute: every 14.0 and every
 * 15.0 there is read as 4.0.
 */
package com.miravio.jja.mixin.jjc;

import net.mcreator.jujutsucraft.procedures.TechniqueSlicingExorcismProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = TechniqueSlicingExorcismProcedure.class, remap = false)
public abstract class TechniqueSlicingExorcismProcedureMixin {

	@ModifyConstant(method = "execute", constant = @Constant(doubleValue = 14.0), remap = false, require = 1)
	private static double jja$holdSlicingExorcismBeforeDismantleTiming(double original) {
		return 4.0D;
	}

	/**
	 * With both replaced, any check that told 14 from 15 now compares against the same 4.0, so the
	 * two thresholds coincide.
	 */
	@ModifyConstant(method = "execute", constant = @Constant(doubleValue = 15.0), remap = false, require = 1)
	private static double jja$releaseSlicingExorcismAtDismantleTiming(double original) {
		return 4.0D;
	}
}
