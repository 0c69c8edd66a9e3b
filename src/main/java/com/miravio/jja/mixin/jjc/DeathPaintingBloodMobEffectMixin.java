/*
 * Reworks JJC's death painting blood effect at four points. Its tick test depends only on the
 * remaining duration. On each active tick, the upstream procedure receives a null target while the
 * damage service hurts living targets according to the amplifier. When the effect is added
 * (m_6385_) or removed (m_6386_), JJC's start and expiry procedures are still called, but with the
 * entity replaced by null, so neither of them is given the affected entity.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.combat.JjcPoisonEffectDamageService;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.potion.DeathPaintingBloodMobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DeathPaintingBloodMobEffect.class, remap = false)
public abstract class DeathPaintingBloodMobEffectMixin {

	@ModifyReturnValue(
			method = "m_6584_(II)Z",
			at = @At("RETURN"),
			remap = false,
			require = 1)
	private boolean jja$useTwentyFiveTickInterval(boolean original, int duration, int amplifier) {
		// The original result and the amplifier are ignored, so the firing cadence is decided by
		// duration alone, the same way as for cursed poison.
		return JjcPoisonEffectDamageService.isDurationEffectTick(duration);
	}

	@WrapOperation(
			method = "m_6742_(Lnet/minecraft/world/entity/LivingEntity;I)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/mcreator/jujutsucraft/procedures/DeathPaintingBloodOnEffectActiveTickProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
					remap = false),
			remap = false,
			require = 1)
	private void jja$applyBodyHealthPoisonDamage(LevelAccessor world, Entity target, Operation<Void> original, @Local(argsOnly = true, ordinal = 0) int amplifier) {
		// The upstream tick procedure still runs with the world, but the target is swapped for
		// null, so it is never handed the entity.
		original.call(world, null);
		// Only living targets are damaged. The amplifier comes from the tick method's first int
		// parameter (ordinal 0).
		if (target instanceof LivingEntity livingTarget)
			JjcPoisonEffectDamageService.applyDeathPaintingBloodDamage(livingTarget, amplifier);
	}

	/**
	 * Wraps the start procedure that runs when the effect is added to an entity.
	 */
	@WrapOperation(
			method = "m_6385_(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/ai/attributes/AttributeMap;I)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/mcreator/jujutsucraft/procedures/DeathPaintingBloodEffectStartedappliedProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;D)V",
					remap = false),
			remap = false,
			require = 1)
	private void jja$suppressUpstreamAttributeStart(LevelAccessor world, double x, double y, double z, Entity target, double amplifier, Operation<Void> original) {
		// Position and amplifier go through untouched, and only the entity argument is replaced
		// with null.
		original.call(world, x, y, z, null, amplifier);
	}

	/**
	 * Wraps the expiry procedure that runs when the effect is removed, the counterpart of the
	 * start hook above.
	 */
	@WrapOperation(
			method = "m_6386_(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/ai/attributes/AttributeMap;I)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/mcreator/jujutsucraft/procedures/DeathPaintingBloodEffectExpiresProcedure;execute(Lnet/minecraft/world/entity/Entity;D)V",
					remap = false),
			remap = false,
			require = 1)
	private void jja$suppressUpstreamAttributeEnd(Entity target, double amplifier, Operation<Void> original) {
		// The expiry call keeps the amplifier but gets a null entity, which matches what the start
		// hook passes.
		original.call((Entity) null, amplifier);
	}
}
