/*
 * Hooks JJC's second Dagon fish summoning procedure at its ranged-ammo setup call. It then runs
 * the JJA Dagon fish initialisation on the same owner and summon.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.DagonFish2Procedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DagonFish2Procedure.class, remap = false)
public abstract class DagonFish2ProcedureMixin {

	@WrapOperation(
			method = "execute",
			at = @At(
					value = "INVOKE",
					target = "Lnet/mcreator/jujutsucraft/procedures/SetRangedAmmoProcedure;execute(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)V"),
			require = 1)
	private static void jja$initializeDagonFishSummon(Entity owner, Entity summon, Operation<Void> original) {
		// JJC's ammo setup completes first, so the initialisation below works on a summon that JJC
		// has already configured.
		original.call(owner, summon);
		// This hook uses the full-size fish initialiser, the same one the death swarm hook uses,
		// not the small-fish one.
		SummonEnhancements.initializeDagonFish(owner, summon);
	}
}
