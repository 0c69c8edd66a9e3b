/*
 * Changes two behaviours of JJC's cursed poison effect: when it ticks and what each tick does. The
 * tick test asks the damage service using only the remaining duration. On each tick that passes,
 * the upstream active-tick procedure is still invoked but never receives the target. Instead, the
 * service applies poison damage to living targets, scaled by the effect's amplifier.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.combat.JjcPoisonEffectDamageService;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.potion.CursedPoisonMobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CursedPoisonMobEffect.class, remap = false)
public abstract class CursedPoisonMobEffectMixin {

	@ModifyReturnValue(
			method = "m_6584_(II)Z",
			at = @At("RETURN"),
			remap = false,
			require = 1)
	private boolean jja$useTwentyFiveTickInterval(boolean original, int duration, int amplifier) {
		// The original verdict and the amplifier are both discarded, so how often the effect fires
		// depends on duration alone. The death painting blood effect uses the same service call.
		return JjcPoisonEffectDamageService.isDurationEffectTick(duration);
	}

	@WrapOperation(
			method = "m_6742_(Lnet/minecraft/world/entity/LivingEntity;I)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/mcreator/jujutsucraft/procedures/CursedPoisonOnEffectActiveTickProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
					remap = false),
			remap = false,
			require = 1)
	private void jja$applyBodyHealthPoisonDamage(LevelAccessor world, Entity target, Operation<Void> original, @Local(argsOnly = true, ordinal = 0) int amplifier) {
		// The upstream call stays in place but gets null instead of the target, so the entity is
		// never handed to it. The world is passed unchanged.
		original.call(world, null);
		// Non-living targets take no damage here. The amplifier is the tick method's first int
		// argument (ordinal 0).
		if (target instanceof LivingEntity livingTarget)
			JjcPoisonEffectDamageService.applyCursedPoisonDamage(livingTarget, amplifier);
	}
}
