/*
 * Hooks a lambda inside JJC's comedian-effect expiry procedure and replaces the result of its
 * Takaba entity type check with a decision from the JJA adapter. The rest of the lambda runs
 * unchanged and branches on whatever boolean the adapter returns.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.ComedianEffectExpiresProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.entity.TakabaFumihikoEntity;
import net.mcreator.jujutsucraft.procedures.ComedianEffectExpiresProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes Takaba technique detection through one JJA adapter predicate.
 */
@Mixin(value = ComedianEffectExpiresProcedure.class, remap = false)
public abstract class ComedianEffectExpiresProcedureMixin {

	/**
	 * Targets each `instanceof TakabaFumihikoEntity` expression in the first lambda of execute,
	 * and require = 1 makes loading fail if none matches. The Entity is taken from the lambda's
	 * own arguments by its type.
	 */
	@ModifyExpressionValue(
			method = "lambda$execute$0",
			at = @At("MIXINEXTRAS:EXPRESSION"),
			remap = false,
			require = 1)
	@Definition(id = "TakabaFumihikoEntity", type = TakabaFumihikoEntity.class)
	@Expression("? instanceof TakabaFumihikoEntity")
	private static boolean jja$useTechniqueStateForComedianCooldown(boolean original, @Local(argsOnly = true) Entity entity) {
		// The raw instanceof result goes in together with the entity, and the adapter's answer
		// becomes the value the lambda's branch tests.
		return ComedianEffectExpiresProcedureAdapter.hasTakabaTechnique(entity, original);
	}
}
