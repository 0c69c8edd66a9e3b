/*
 * Routes the earthen insect trance AI's targeted velocity to the mobility API and overrides one
 * blindness duration by key.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIEarthenInsectTranceProcedureHook {
	private static final String KEY_COOLDOWN_TICKS = "COOLDOWN_TICKS";
	private static final double DEATH_BLINDNESS_DURATION_TICKS = 60.0D;

	private AIEarthenInsectTranceProcedureHook() {
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
		return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
	}

	/**
	 * Only the key COOLDOWN_TICKS is overridden, so an original 200 becomes 60; any other key,
	 * including null, keeps the original.
	 */
	public static double resolveDeathBlindnessDuration(String key, double originalDuration) {
		return KEY_COOLDOWN_TICKS.equals(key) ? DEATH_BLINDNESS_DURATION_TICKS : originalDuration;
	}
}
