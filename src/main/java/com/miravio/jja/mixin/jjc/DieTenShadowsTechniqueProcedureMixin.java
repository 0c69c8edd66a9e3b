/*
 * Intercepts the write to a player's PlayerCursePowerChange field inside a lambda of JJC's Ten
 * Shadows summon-death procedure. The field keeps its existing value. The value JJC computed is
 * handed to the CE accounting adapter together with the world, the summon and the player
 * variables.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.JjcPlayerCEAccountingAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DieTenShadowsTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DieTenShadowsTechniqueProcedure.class, remap = false)
public abstract class DieTenShadowsTechniqueProcedureMixin {

	/**
	 * Only PUTFIELD writes to PlayerCursePowerChange are matched, and require = 1 needs at least
	 * one of them. World and summon are read from the lambda's arguments by type.
	 */
	@WrapOperation(
			method = "lambda$execute$0",
			at = @At(
					value = "FIELD",
					target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D",
					opcode = Opcodes.PUTFIELD),
			remap = false,
			require = 1)
	private static void jja$routeDespawnedSummonCERecovery(JujutsucraftModVariables.PlayerVariables vars, double value, Operation<Void> original, @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity summon) {
		// Writing the field's current value back turns JJC's assignment into a no-op. For example,
		// if the field holds 5 and JJC tries to store 25, it stays 5, and 25 goes to the adapter.
		original.call(vars, vars.PlayerCursePowerChange);
		// The adapter receives the full value JJC wanted to store, not the difference from the
		// current value.
		JjcPlayerCEAccountingAdapter.addNativeSummonGain(world, summon, vars, value);
	}
}
