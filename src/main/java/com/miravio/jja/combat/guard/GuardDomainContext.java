/*
 * Holds one swappable sure-hit query for the process; guard code calls it without knowing how
 * attack domains are stored.
 */
package com.miravio.jja.combat.guard;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Owns the process-local query boundary for attack domains without exposing their storage. */
public final class GuardDomainContext {
	/**
	 * Until install is called, the default query reports no sure hits.
	 */
	private static Query query = (world, source, sourceEntity, target) -> false;

	private GuardDomainContext() {
	}

	/**
	 * Each install replaces the previous query; null is rejected with a NullPointerException.
	 */
	public static void install(Query value) {
		query = Objects.requireNonNull(value, "value");
	}

	static boolean isSureHit(@Nullable LevelAccessor world, @Nullable DamageSource source,
			@Nullable Entity sourceEntity, @Nullable Entity target) {
		return query.isSureHit(world, source, sourceEntity, target);
	}

	public interface Query {
		boolean isSureHit(@Nullable LevelAccessor world, @Nullable DamageSource source,
				@Nullable Entity sourceEntity, @Nullable Entity target);
	}
}
