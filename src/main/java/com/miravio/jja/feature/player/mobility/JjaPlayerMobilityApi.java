/*
 * Single entry point for mobility helpers; each method passes its arguments unchanged to the
 * scale, physical-rule or sync class and returns its result.
 */
package com.miravio.jja.feature.player.mobility;

import com.miravio.jja.feature.player.mobility.physical.PhysicalTechniqueMovementRules;
import com.miravio.jja.feature.player.mobility.scale.PehkuiTargetedMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class JjaPlayerMobilityApi {
	private JjaPlayerMobilityApi() {
	}

	public static double scaleMaxDistance(Entity entity, double originalDistance) {
		return PehkuiTargetedMovement.scaleMaxDistance(entity, originalDistance);
	}

	/**
	 * Both overloads hand the velocity to PehkuiTargetedMovement; the double form takes the
	 * components separately.
	 */
	public static Vec3 toSolvedEndpointVelocity(Entity entity, Vec3 originalVelocity) {
		return PehkuiTargetedMovement.toSolvedEndpointVelocity(entity, originalVelocity);
	}

	public static Vec3 toSolvedEndpointVelocity(Entity entity, double x, double y, double z) {
		return PehkuiTargetedMovement.toSolvedEndpointVelocity(entity, x, y, z);
	}

	/**
	 * Delegates to the physical movement rules, which receive the fallback to use for the value.
	 */
	public static double safeCoordinate(double value, double fallback) {
		return PhysicalTechniqueMovementRules.safeCoordinate(value, fallback);
	}

	public static Vec3 safeVelocity(Vec3 velocity) {
		return PhysicalTechniqueMovementRules.safeVelocity(velocity);
	}

	/**
	 * Both the storage key and the value are passed on, so the rules can treat different keys
	 * differently.
	 */
	public static double sanitizeAttackJumpStoredValue(String key, double value) {
		return PhysicalTechniqueMovementRules.sanitizeAttackJumpStoredValue(key, value);
	}

	/**
	 * Has an effect only for server players; see ServerPlayerMovementSyncService.
	 */
	public static void markVelocityChanged(Entity entity) {
		ServerPlayerMovementSyncService.markVelocityChanged(entity);
	}
}
