/*
 * Intercepts the stores to PlayerCursePowerChange inside both lambdas of the Sukuna effect-start
 * procedure. Each wrapper writes the field's current value back, so the procedure's computed value
 * never lands. It then passes that computed value, with the entity and its player variables, to
 * the accounting adapter's addNativeGain. The two handlers differ only in which lambda they
 * target.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.JjcPlayerCEAccountingAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SukunaEffectEffectStartedappliedProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SukunaEffectEffectStartedappliedProcedure.class, remap = false)
public abstract class SukunaEffectEffectStartedappliedProcedureMixin {

	/**
	 * The entity comes from the lambda's Entity parameter; the mixin fails unless at least one
	 * such field write exists in the lambda.
	 */
	@WrapOperation(method = "lambda$execute$0", at = @At(value = "FIELD",
			target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D",
			opcode = Opcodes.PUTFIELD), remap = false, require = 1)
	private static void jja$routeFlaggedSukunaCERecovery(JujutsucraftModVariables.PlayerVariables playerVariables,
			double value, Operation<Void> original, @Local(argsOnly = true) Entity entity) {
		// Leave the field unchanged and hand the gain to the accounting adapter instead
		original.call(playerVariables, playerVariables.PlayerCursePowerChange);
		// Calling original, rather than skipping it, keeps any other wrappers on the same write in
		// the chain, and the field is restored before the adapter sees playerVariables.
		JjcPlayerCEAccountingAdapter.addNativeGain(entity, playerVariables, value);
	}

	@WrapOperation(method = "lambda$execute$1", at = @At(value = "FIELD",
			target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D",
			opcode = Opcodes.PUTFIELD), remap = false, require = 1)
	private static void jja$routeInitialSukunaCERecovery(JujutsucraftModVariables.PlayerVariables playerVariables,
			double value, Operation<Void> original, @Local(argsOnly = true) Entity entity) {
		// Leave the field unchanged and hand the gain to the accounting adapter instead
		original.call(playerVariables, playerVariables.PlayerCursePowerChange);
		// This keeps the same order as the first handler: the field is restored first, then the
		// adapter gets the value.
		JjcPlayerCEAccountingAdapter.addNativeGain(entity, playerVariables, value);
	}
}
