/*
 * Keeps per-entity talent data, meaning a CE pool value plus RCT output and prodigy flags, and
 * leaves the storage itself to JjaPlayerStateApi. Every accessor first guards against a null
 * entity. It also supplies the random rolls used to hand out those talents. Setters return false
 * for a null entity, and setCePool also rejects values outside the inclusive 100..400 range before
 * any write.
 */
package com.miravio.jja.feature.jja.talent;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class JjaTalentService {
	public static final int MIN_CE_POOL = 100;
	public static final int MAX_CE_POOL = 400;

	/**
	 * Each roll succeeds with a probability of 1%, because Math.random() returns a value in [0, 1)
	 * that must fall below 0.01.
	 */
	private static final double RCT_OUTPUT_ROLL_CHANCE = 0.01D;
	private static final double PRODIGY_ROLL_CHANCE = 0.01D;

	private JjaTalentService() {
	}

	public static boolean hasRctOutput(@Nullable Entity entity) {
		return entity != null && JjaPlayerStateApi.hasTalentRctOutput(entity);
	}

	public static boolean setRctOutput(@Nullable Entity entity, boolean value) {
		return entity != null && JjaPlayerStateApi.setTalentRctOutput(entity, value);
	}

	/**
	 * A null entity reads as 0, which is below MIN_CE_POOL, so hasCePool reports false for it.
	 */
	public static int getCePool(@Nullable Entity entity) {
		return entity == null ? 0 : JjaPlayerStateApi.getTalentCePool(entity);
	}

	public static boolean hasProdigy(@Nullable Entity entity) {
		return entity != null && JjaPlayerStateApi.hasTalentProdigy(entity);
	}

	public static boolean setProdigy(@Nullable Entity entity, boolean value) {
		return entity != null && JjaPlayerStateApi.setTalentProdigy(entity, value);
	}

	public static boolean hasCePool(@Nullable Entity entity) {
		return isValidCePool(getCePool(entity));
	}

	public static boolean setCePool(@Nullable Entity entity, int value) {
		return entity != null && isValidCePool(value) && JjaPlayerStateApi.setTalentCePool(entity, value);
	}

	/**
	 * Clears by writing false and discards the result, so a caller cannot tell a null entity from
	 * a write that did not take.
	 */
	public static void clearRctOutput(@Nullable Entity entity) {
		setRctOutput(entity, false);
	}

	/**
	 * nextInt's upper bound is exclusive, so the +1 makes 400 reachable; results span 100 to 400
	 * inclusive, which is 301 possible values.
	 */
	public static int rollCePool() {
		return ThreadLocalRandom.current().nextInt(MIN_CE_POOL, MAX_CE_POOL + 1);
	}

	public static boolean rollRctOutputTalent() {
		return Math.random() < RCT_OUTPUT_ROLL_CHANCE;
	}

	public static boolean rollProdigyTalent() {
		return Math.random() < PRODIGY_ROLL_CHANCE;
	}

	public static boolean isValidCePool(int value) {
		return value >= MIN_CE_POOL && value <= MAX_CE_POOL;
	}
}
