/*
 * Public facade exposing just-guard checks, both delegated to GuardStateQueries.
 */
package com.miravio.jja.combat.guard;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Outward-facing guard-state policies. */
public final class GuardState {
	private GuardState() {
	}

	public static boolean isJustGuarding(@Nullable Entity entity) {
		return GuardStateQueries.isJustGuarding(entity);
	}

	/**
	 * True when the Mahoraga probe is active for the defender, or when it is just guarding and the
	 * hit is not a sure hit.
	 */
	public static boolean shouldRunJustGuardEffect(@Nullable LevelAccessor world, @Nullable Entity source,
			@Nullable Entity defender) {
		return GuardStateQueries.shouldRunJustGuardEffect(world, source, defender);
	}
}
