/*
 * Hooks the ranged-ammo setup call in the Bathynomus summon procedure. Once the ammo procedure has
 * run on the owner and the new summon, SummonEnhancements.initializeDagonBathynomus runs on the
 * same pair.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.SummonBathynomusProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SummonBathynomusProcedure.class, remap = false)
public abstract class SummonBathynomusProcedureMixin {
	@WrapOperation(method = "execute", at = @At(value = "INVOKE",
			target = "Lnet/mcreator/jujutsucraft/procedures/SetRangedAmmoProcedure;execute(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)V"), require = 1)
	private static void jja$initializeDagonBathynomusSummon(Entity owner, Entity summon,
			Operation<Void> original) {
		original.call(owner, summon);
		// This runs after the original, so it sees the summon as the ammo procedure left it.
		SummonEnhancements.initializeDagonBathynomus(owner, summon);
	}
}
