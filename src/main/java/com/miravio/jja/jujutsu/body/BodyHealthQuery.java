/*
 * Offers read-only body-health queries. Every method forwards straight to BodyHealthAccess, except
 * supports, which checks compatibility through BodyHealthEntityProfile.isCompatible.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthQuery {

	private BodyHealthQuery() {
	}

	public static float effectiveHealth(@Nullable LivingEntity entity) {
		return BodyHealthAccess.getEffectiveHealth(entity);
	}

	public static float effectiveHealth(@Nullable LivingEntity entity, float fallback) {
		return BodyHealthAccess.getEffectiveHealth(entity, fallback);
	}

	/**
	 * Accepts any Entity, not only living ones, and passes the caller's fallback along with it.
	 */
	public static float effectiveHealth(@Nullable Entity entity, float fallback) {
		return BodyHealthAccess.getEffectiveHealth(entity, fallback);
	}

	public static float effectiveMaxHealth(@Nullable LivingEntity entity) {
		return BodyHealthAccess.getEffectiveMaxHealth(entity);
	}

	public static boolean isEffectivelyAtFullHealth(@Nullable LivingEntity entity) {
		return BodyHealthAccess.isEffectivelyAtFullHealth(entity);
	}

	/**
	 * restoresZeroParts is handed unchanged to the recoverable-health check.
	 */
	public static boolean isAtFullRecoverableHealth(@Nullable LivingEntity entity, boolean restoresZeroParts) {
		return BodyHealthAccess.isEffectivelyAtFullRecoverableHealth(entity, restoresZeroParts);
	}

	public static boolean isActive(@Nullable LivingEntity entity) {
		return BodyHealthAccess.isBodyHealthActiveFor(entity);
	}

	/**
	 * Compatibility is checked apart from isActive, which goes through BodyHealthAccess instead.
	 */
	public static boolean supports(@Nullable LivingEntity entity) {
		return BodyHealthEntityProfile.isCompatible(entity);
	}

	public static boolean hasAnyZeroPart(@Nullable LivingEntity entity) {
		return BodyHealthAccess.hasAnyZeroPart(entity);
	}

	public static boolean isPartUsable(@Nullable LivingEntity entity, @Nullable BodyPart part) {
		return BodyHealthAccess.isPartUsable(entity, part);
	}
}
