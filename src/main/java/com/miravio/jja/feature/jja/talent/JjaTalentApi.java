/*
 * Static facade that forwards every talent query, update and roll to JjaTalentService without
 * adding logic of its own. It gives callers one entry point for an entity's CE pool, its RCT
 * output flag and its prodigy flag. The CE pool bounds are re-exported here, so range checks made
 * against this class match the service's.
 */
package com.miravio.jja.feature.jja.talent;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class JjaTalentApi {
	/**
	 * These mirror the service's bounds, and both are inclusive: a pool of exactly 100 or exactly
	 * 400 counts as valid.
	 */
	public static final int MIN_CE_POOL = JjaTalentService.MIN_CE_POOL;
	public static final int MAX_CE_POOL = JjaTalentService.MAX_CE_POOL;

	private JjaTalentApi() {
	}

	public static boolean hasRctOutput(@Nullable Entity entity) {
		return JjaTalentService.hasRctOutput(entity);
	}

	public static boolean setRctOutput(@Nullable Entity entity, boolean value) {
		return JjaTalentService.setRctOutput(entity, value);
	}

	public static void clearRctOutput(@Nullable Entity entity) {
		JjaTalentService.clearRctOutput(entity);
	}

	public static int getCePool(@Nullable Entity entity) {
		return JjaTalentService.getCePool(entity);
	}

	public static boolean hasCePool(@Nullable Entity entity) {
		return JjaTalentService.hasCePool(entity);
	}

	/**
	 * Returns false without writing when the entity is null or when the value falls outside
	 * MIN_CE_POOL..MAX_CE_POOL.
	 */
	public static boolean setCePool(@Nullable Entity entity, int value) {
		return JjaTalentService.setCePool(entity, value);
	}

	public static boolean hasProdigy(@Nullable Entity entity) {
		return JjaTalentService.hasProdigy(entity);
	}

	public static boolean setProdigy(@Nullable Entity entity, boolean value) {
		return JjaTalentService.setProdigy(entity, value);
	}

	public static int rollCePool() {
		return JjaTalentService.rollCePool();
	}

	public static boolean rollRctOutputTalent() {
		return JjaTalentService.rollRctOutputTalent();
	}

	public static boolean rollProdigyTalent() {
		return JjaTalentService.rollProdigyTalent();
	}

	public static boolean isValidCePool(int value) {
		return JjaTalentService.isValidCePool(value);
	}
}
