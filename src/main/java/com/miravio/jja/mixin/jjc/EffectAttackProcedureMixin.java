/*
 * Changes JJC's effect attack procedure at two points. A Kashimo entity type check is replaced by
 * an adapter verdict for the source entity. The procedure's m_7292_ effect application on the
 * target is wrapped so that the adapter picks the effect first and is notified afterwards.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.EffectAttackProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.entity.KashimoHajimeEntity;
import net.mcreator.jujutsucraft.procedures.EffectAttackProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes disruption effect attribution and Kashimo's state-based electric branch through JJA adapters.
 */
@Mixin(value = EffectAttackProcedure.class, remap = false)
public abstract class EffectAttackProcedureMixin {

	/**
	 * Targets each `instanceof KashimoHajimeEntity` expression in execute. ordinal = 1 selects the
	 * second Entity parameter of execute as the source.
	 */
	@ModifyExpressionValue(
			method = "execute",
			at = @At("MIXINEXTRAS:EXPRESSION"),
			remap = false,
			require = 1)
	@Definition(id = "KashimoHajimeEntity", type = KashimoHajimeEntity.class)
	@Expression("? instanceof KashimoHajimeEntity")
	private static boolean jja$useTechniqueStateForKashimoThunderCharge(boolean original, @Local(argsOnly = true, ordinal = 1) Entity source) {
		// The raw type-check result and the source go to the adapter, and its answer is what JJC's
		// branch then tests.
		return EffectAttackProcedureAdapter.hasKashimoTechnique(source, original);
	}

	/**
	 * Wraps the effect-adding call on the target. require = 1 makes loading fail if no such call
	 * exists in execute.
	 */
	@WrapOperation(
			method = "execute",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
			remap = false,
			require = 1)
	private static boolean jja$applyTechniqueDisruptionEffect(
			LivingEntity target,
			MobEffectInstance effectInstance,
			Operation<Boolean> original,
			@Local(argsOnly = true, ordinal = 1) Entity source) {
		// Whatever the adapter returns is the effect actually applied to the target.
		MobEffectInstance resolvedEffect = EffectAttackProcedureAdapter.resolveTechniqueDisruptionEffect(source, effectInstance);
		boolean applied = original.call(target, resolvedEffect);
		// Runs after the apply whether or not it succeeded, and receives JJC's original effect,
		// not the resolved one.
		EffectAttackProcedureAdapter.afterTechniqueDisruptionEffect(source, target, effectInstance);
		// The apply result is returned unchanged, so JJC's code after this call sees the real
		// outcome.
		return applied;
	}
}
