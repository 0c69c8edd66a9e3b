/*
 * Wraps each m_7967_ call on a ServerLevel in the divine dog summon procedure. Before the call,
 * the adapter prepares the entity, with the procedure's Entity parameter as owner. After a
 * successful call, IncompleteDivineDogService syncs the entity's visual state. The boolean result
 * is returned unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DivineDogProcedureAdapter;
import com.miravio.jja.jujutsu.ct.character.megumi.IncompleteDivineDogService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SummonDivineDogProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SummonDivineDogProcedure.class, remap = false)
public abstract class SummonDivineDogProcedureMixin {

	/**
	 * At least two matching call sites must exist in execute, or the mixin fails.
	 */
	@WrapOperation(method = "execute", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
			require = 2)
	private static boolean jja$prepareIncompleteManifestation(ServerLevel world, Entity entity,
			Operation<Boolean> original, @Local(argsOnly = true) Entity summonOwner) {
		DivineDogProcedureAdapter.prepareSpawn(summonOwner, entity);
		boolean spawned = original.call(world, entity);
		// A false result skips the sync, so an entity that was not added keeps only what
		// prepareSpawn set.
		if (spawned) {
			IncompleteDivineDogService.syncVisualState(entity);
		}
		return spawned;
	}
}
