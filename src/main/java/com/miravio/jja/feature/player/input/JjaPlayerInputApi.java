/*
 * Public entry point for tracked input keys, delegating storage to the package-private
 * PlayerInputStateService.
 */
package com.miravio.jja.feature.player.input;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class JjaPlayerInputApi {
	private JjaPlayerInputApi() {
	}

	public static boolean isGuardHeld(@Nullable Entity entity) {
		return PlayerInputStateService.isHeld(entity, JjaPlayerInputKey.GUARD);
	}

	public static boolean isTechniqueModifierHeld(@Nullable Entity entity) {
		return PlayerInputStateService.isHeld(entity, JjaPlayerInputKey.TECHNIQUE_MODIFIER);
	}

	/**
	 * Players use the tracked key state; other entities fall back to their own m_6144_ result, and
	 * null gives false.
	 */
	public static boolean resolveTechniqueModifierHeld(@Nullable Entity entity) {
		if (entity instanceof Player) {
			return isTechniqueModifierHeld(entity);
		}

		return entity != null && entity.m_6144_();
	}

	/**
	 * Same player rule, but the caller supplies the value returned for non-players and null.
	 */
	public static boolean resolveTechniqueModifierHeld(@Nullable Entity entity, boolean original) {
		return entity instanceof Player
			? isTechniqueModifierHeld(entity)
			: original;
	}

	public static void setHeld(@Nullable Entity entity, JjaPlayerInputKey key, boolean held) {
		PlayerInputStateService.setHeld(entity, key, held);
	}

	public static void clear(@Nullable Entity entity) {
		PlayerInputStateService.clear(entity);
	}
}
