/*
 * Turns an entity's current domain radius into the radius used for effects and the radius handed
 * to procedures. Without a barrierless domain both use the barrier envelope of the current radius.
 * With one, the effective radius is the current radius, floored at 1, times 9. Procedures get that
 * value divided by their map-to-final ratio.
 */
package com.miravio.jja.jujutsu.barrier.de;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public final class BarrierlessDomainRadiusPolicy {

	public static final double OPEN_BARRIER_RADIUS_MULTIPLIER = 9.0D;
	public static final double GENERIC_ACTIVE_MAP_RADIUS_TO_FINAL_RADIUS = 1.0D;
	public static final double MALEVOLENT_SHRINE_MAP_RADIUS_TO_FINAL_RADIUS = 9.0D;
	public static final double WOMB_PROFUSION_MAP_RADIUS_TO_FINAL_RADIUS = 4.5D;

	private BarrierlessDomainRadiusPolicy() {}

	/**
	 * Radius handed to procedures: the barrier envelope for a plain barrier, otherwise the open-barrier
	 * radius divided by the procedure's map-to-final radius ratio.
	 */
	public static double resolveProcedureInputRadius(
		@Nullable LivingEntity livingEntity,
		double fallbackRadius,
		double mapRadiusToFinalRadius
	) {
		if (livingEntity == null) {
			return fallbackRadius;
		}

		boolean openBarrierActive = DomainExpansionRadiusRuntime.isBarrierlessActive(livingEntity);
		double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(livingEntity, fallbackRadius);
		return resolveProcedureInputRadiusForState(openBarrierActive, currentRadius, fallbackRadius, mapRadiusToFinalRadius);
	}

	/**
	 * Takes the barrierless flag and current radius as plain values, so the arithmetic needs no
	 * entity.
	 */
	static double resolveProcedureInputRadiusForState(
		boolean openBarrierActive,
		double currentRadius,
		double fallbackRadius,
		double mapRadiusToFinalRadius
	) {
		if (!openBarrierActive) {
			return DomainExpansionRadiusRuntime.resolveBarrierEnvelopeRadius(currentRadius);
		}

		// A zero or negative ratio would divide by zero or flip the sign, so the fallback is used
		// instead.
		if (mapRadiusToFinalRadius <= 0.0D) {
			return fallbackRadius;
		}
		// Multiplying the result by the ratio gives resolveEffectiveRadius's value. For example, a
		// current radius of 4 gives 36/9 = 4 at ratio 9 and 36/4.5 = 8 at ratio 4.5; a radius of
		// 0.5 is first raised to 1, giving 9/ratio.
		return Math.max(currentRadius, GENERIC_ACTIVE_MAP_RADIUS_TO_FINAL_RADIUS) * OPEN_BARRIER_RADIUS_MULTIPLIER / mapRadiusToFinalRadius;
	}

	public static double resolveEffectiveRadius(@Nullable LivingEntity livingEntity, double fallbackRadius) {
		if (livingEntity == null) {
			return fallbackRadius;
		}

		double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(livingEntity, fallbackRadius);
		if (DomainExpansionRadiusRuntime.isBarrierlessActive(livingEntity)) {
			// For example, a current radius of 5 gives 45, and a diameter of 90.
			return Math.max(currentRadius, GENERIC_ACTIVE_MAP_RADIUS_TO_FINAL_RADIUS) * OPEN_BARRIER_RADIUS_MULTIPLIER;
		}

		return DomainExpansionRadiusRuntime.resolveBarrierEnvelopeRadius(currentRadius);
	}

	public static double resolveActiveDiameter(@Nullable LivingEntity livingEntity, double fallbackRadius) {
		// A null entity doubles the fallback radius.
		return resolveEffectiveRadius(livingEntity, fallbackRadius) * 2.0D;
	}
}
