package com.miravio.jja.player.mobility;

import com.miravio.jja.player.mobility.physical.PhysicalTechniqueMovementRules;
import com.miravio.jja.player.mobility.scale.PehkuiTargetedMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Facade for player movement policy.
 *
 * <p>Callers should use this boundary instead of package-private movement classes.
 * It covers CT step-height runtime behavior, velocity synchronization, value
 * guards, and Pehkui-aware targeting.</p>
 */
public final class PlayerMovement {
	private PlayerMovement() {
	}

	/**
	 * Applies movement-related CT step-height runtime behavior.
	 *
	 * @param entity the ticking entity
	 */
	public static void applyCtStepHeight(Entity entity) {
		// CTStepHeight is package-private, so callers outside this package reach it only through
		// this method.
		CTStepHeight.apply(entity);
	}

	/**
	 * Marks a server player as needing velocity synchronization.
	 *
	 * @param entity the entity that received a custom velocity
	 */
	public static void markVelocityChanged(Entity entity) {
		// The helper ignores anything that is not a server player.
		PlayerVelocitySync.markVelocityChanged(entity);
	}

	/**
	 * Guards a coordinate value, using the supplied fallback when it is unusable.
	 *
	 * @param value observed coordinate
	 * @param fallback value to use instead of an unusable coordinate
	 * @return the guarded coordinate
	 */
	public static double safeCoordinate(double value, double fallback) {
		// What counts as unusable is decided by PhysicalTechniqueMovementRules; this only exposes
		// it.
		return PhysicalTechniqueMovementRules.safeCoordinate(value, fallback);
	}

	/**
	 * Validates a player velocity proposed by movement code.
	 *
	 * @param velocity velocity proposed by movement code
	 * @return the guarded velocity
	 */
	public static Vec3 safeVelocity(Vec3 velocity) {
		return PhysicalTechniqueMovementRules.safeVelocity(velocity);
	}

	/**
	 * Repairs a stored attack-jump value before it reaches movement or tick code.
	 *
	 * @param key persistent-data key
	 * @param value stored value
	 * @return the sanitized value
	 */
	public static double sanitizeAttackJumpStoredValue(String key, double value) {
		// The key is passed through so the rules can sanitize each stored value according to its
		// key.
		return PhysicalTechniqueMovementRules.sanitizeAttackJumpStoredValue(key, value);
	}

	/**
	 * Scales a targeted movement distance cap using the entity's Pehkui scale.
	 */
	public static double scaleMaxDistance(Entity entity, double originalDistance) {
		return PehkuiTargetedMovement.scaleMaxDistance(entity, originalDistance);
	}

	/**
	 * Returns the velocity that reaches a targeted endpoint under the entity's
	 * Pehkui scale.
	 */
	public static Vec3 toSolvedEndpointVelocity(Entity entity, Vec3 original) {
		// The vector overload and the component overload both delegate to the same Pehkui helper.
		return PehkuiTargetedMovement.toSolvedEndpointVelocity(entity, original);
	}

	/**
	 * Returns the velocity that reaches a targeted endpoint under the entity's
	 * Pehkui scale.
	 */
	public static Vec3 toSolvedEndpointVelocity(
			Entity entity,
			double x,
			double y,
			double z) {
		return PehkuiTargetedMovement.toSolvedEndpointVelocity(
				entity,
				x,
				y,
				z);
	}
}
