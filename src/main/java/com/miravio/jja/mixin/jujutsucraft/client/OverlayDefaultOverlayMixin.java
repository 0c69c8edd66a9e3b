/*
 * Replaces three strings drawn by the default overlay's eventHandler: the combat cooldown text,
 * the cooldown text and the curse power text. Each wrapper intercepts a procedure call that
 * returns a string. It passes the entity and the original call to OverlayDefaultOverlayHook, which
 * chooses the text shown and can still run the original procedure.
 */
package com.miravio.jja.mixin.jujutsucraft.client;

import com.miravio.jja.hook.jujutsucraft.client.OverlayDefaultOverlayHook;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.client.screens.OverlayDefaultOverlay;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OverlayDefaultOverlay.class, remap = false)
public abstract class OverlayDefaultOverlayMixin {
	/**
	 * With require = 1, the mixin fails to apply when this call is missing from eventHandler,
	 * rather than being skipped silently.
	 */
	@WrapOperation(
		method = "eventHandler",
		at = @At(
			value = "INVOKE",
			target = "Lnet/mcreator/jujutsucraft/procedures/OCoolTimeCombatProcedure;execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;"
		),
		remap = false,
		require = 1
	)
	private static String jja$resolveLowerCombatCooldownText(Entity entity, Operation<String> original) {
		return OverlayDefaultOverlayHook.resolveLowerCombatCooldownText(entity, original);
	}

	@WrapOperation(
		method = "eventHandler",
		at = @At(
			value = "INVOKE",
			target = "Lnet/mcreator/jujutsucraft/procedures/OCoolTimeProcedure;execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;"
		),
		remap = false,
		require = 1
	)
	private static String jja$resolveLowerCooldownText(Entity entity, Operation<String> original) {
		// The hook gets the Operation so it can fall back to the original cooldown string.
		return OverlayDefaultOverlayHook.resolveLowerCooldownText(entity, original);
	}

	@WrapOperation(
		method = "eventHandler",
		at = @At(
			value = "INVOKE",
			target = "Lnet/mcreator/jujutsucraft/procedures/OCursePowerProcedure;execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;"
		),
		remap = false,
		require = 1
	)
	private static String jja$resolveOkkotsuRikaCursePowerText(Entity entity, Operation<String> original) {
		return OverlayDefaultOverlayHook.resolveCursePowerText(entity, original);
	}
}
