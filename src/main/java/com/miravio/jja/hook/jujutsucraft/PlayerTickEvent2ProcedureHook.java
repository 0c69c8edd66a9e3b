/*
 * Runs the guard procedure from the mod's own guard-key input on player ticks, exposes the
 * technique-modifier check, and switches off the guard path that the technique modifier would
 * otherwise start.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import net.mcreator.jujutsucraft.procedures.StartGuardProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class PlayerTickEvent2ProcedureHook {
	private PlayerTickEvent2ProcedureHook() {
	}

	public static void runGuardKeyTick(LevelAccessor world, Entity entity) {
		// Fires only for a ServerPlayer for which m_6084_ holds, only when f_19797_ is even, so on
		// every other value, and only while guard is held.
		if (entity instanceof ServerPlayer player && player.m_6084_() && player.f_19797_ % 2 == 0
				&& JjaPlayerInputApi.isGuardHeld(player)) {
			StartGuardProcedure.execute(world, player);
			// Removes that effect right after starting guard, on each qualifying tick.
			player.m_21195_(MobEffects.f_19610_);
		}
	}

	public static boolean isTechniqueModifierHeld(Entity entity) {
		return JjaPlayerInputApi.isTechniqueModifierHeld(entity);
	}

	/**
	 * Always false, so the guard path tied to the technique modifier never runs.
	 */
	public static boolean shouldRunUpstreamGuardFromTechniqueModifier() {
		return false;
	}
}
