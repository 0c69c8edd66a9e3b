/*
 * Before any of the stun-start procedure's own code runs, this hands the affected entity to the
 * adapter's releaseOwnedSummons; the world, position and duration arguments are received but not
 * used.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.StunEffectStartedProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.StunEffectStartedappliedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StunEffectStartedappliedProcedure.class, remap = false)
public abstract class StunEffectStartedappliedProcedureMixin {

	@Inject(method = "execute", at = @At("HEAD"), require = 1)
	private static void jja$releaseOwnedSummons(LevelAccessor world, double x, double y, double z,
			Entity entity, double duration, CallbackInfo ci) {
		// Because injection is at HEAD, this runs even if the body later returns early or throws.
		StunEffectStartedProcedureAdapter.releaseOwnedSummons(entity);
	}
}
