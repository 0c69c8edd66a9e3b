package com.miravio.jja.mixin.jjc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the zero constant in Nue's flying attack goal tick so the moving target position is refreshed.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.entity.NueEntity$1", remap = false)
public abstract class NueFlyingAttackGoalMixin {

	/**
	 * Every 0.0 double literal in m_8037_ is replaced, not just one occurrence.
	 */
	@ModifyConstant(
			method = "m_8037_",
			constant = @Constant(doubleValue = 0.0D),
			remap = false,
			require = 1)
	private double jja$refreshMovingTargetPosition(double original) {
		// Fixed value: the native tick sees 32.0 everywhere it had 0.0.
		return 32.0;
	}
}
