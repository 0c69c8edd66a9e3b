/*
 * Adapts the Hollow Purple procedure. Chant readiness, health, branch selection, seed spawning and
 * animation checks go through HollowPurpleTechniqueAdapterSupport, while purple size values come
 * from AIPurpleProcedureAdapter.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class HollowPurpleProcedureAdapter {
	private static final String SIZE_KEY = "size";

	private HollowPurpleProcedureAdapter() {
	}

	public static boolean isChantStepReady(Entity entity, boolean fallback) {
		return HollowPurpleTechniqueAdapterSupport.isChantStepReady(entity, fallback);
	}

	public static float getEffectiveHealth(Entity entity, float fallback) {
		return HollowPurpleTechniqueAdapterSupport.effectiveHealth(entity, fallback);
	}

	public static boolean resolveConfiguredPurpleBranch(Entity entity, boolean fallback) {
		return HollowPurpleTechniqueAdapterSupport.resolveConfiguredBranch(entity, fallback);
	}

	/**
	 * Only reads of the "size" key are redirected. Key "size" yields the resolved purple size,
	 * while any other key, such as "power", returns fallback untouched.
	 */
	public static double resolvePurpleEffectiveSize(CompoundTag data, String key, double fallback) {
		if (!SIZE_KEY.equals(key)) {
			return fallback;
		}

		return AIPurpleProcedureAdapter.resolvePurpleSize(data, fallback);
	}

	public static double resolvePurpleEffectiveSize(Entity purple, double fallback) {
		return AIPurpleProcedureAdapter.resolvePurpleSize(purple, fallback);
	}

	/**
	 * capturePurpleEffectiveLevel runs for the omega and purple pair before the size is resolved,
	 * and this order is kept so resolution sees the captured level.
	 */
	public static double resolvePurpleEffectiveSize(Entity omega, Entity purple, double fallback) {
		AIPurpleProcedureAdapter.capturePurpleEffectiveLevel(omega, purple);
		return resolvePurpleEffectiveSize(purple, fallback);
	}

	public static double resolvePurpleSizeAttributeBaseValue(Entity purple, double fallback) {
		return AIPurpleProcedureAdapter.resolvePurpleSizeAttributeBaseValue(purple, fallback);
	}

	public static void clampPurpleSizeAttributeBaseValue(Entity purple) {
		AIPurpleProcedureAdapter.clampPurpleSizeAttributeBaseValue(purple);
	}

	public static boolean handleSeedModeSpawn(Entity entity, Entity summoned) {
		return HollowPurpleTechniqueAdapterSupport.handleSeedModeSpawn(entity, summoned);
	}

	public static boolean shouldEmitBlueRedMergeParticle(Entity entity) {
		return HollowPurpleTechniqueAdapterSupport.shouldEmitBlueRedMergeParticle(entity);
	}

	/**
	 * Returns the entity to animate, or null for none. If the charge animation is not controlled,
	 * or the release animation should play, the entity is returned as is. Otherwise the charge
	 * animation is reset and null is returned, so callers must handle null.
	 */
	public static Entity resolveHollowPurpleAnimationEntity(Entity entity) {
		if (!HollowPurpleTechniqueAdapterSupport.shouldControlChargeAnimation(entity)) {
			return entity;
		}
		if (HollowPurpleTechniqueAdapterSupport.shouldPlayReleaseAnimation(entity)) {
			return entity;
		}
		HollowPurpleTechniqueAdapterSupport.resetChargeAnimation(entity);
		return null;
	}
}
