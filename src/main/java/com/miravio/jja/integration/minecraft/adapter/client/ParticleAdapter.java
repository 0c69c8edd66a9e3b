/*
 * Writes a particle's level and old position through reflection, finding each field by trying
 * candidate names up the class hierarchy. Each setter passes its cached `Field` to `setFieldValue`
 * and stores back whatever comes out. A found field is therefore reused for later particles whose
 * class declares or inherits it, while a failed lookup or write replaces the cache with null.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;

public final class ParticleAdapter {
	// Candidate field names for each mapping environment, tried in order.
	private static final String[] LEVEL_FIELD_NAMES = { "level", "f_107208_", "field_3851", "c" };
	private static final String[] XO_FIELD_NAMES = { "xo", "f_107209_", "field_3858", "d" };
	private static final String[] YO_FIELD_NAMES = { "yo", "f_107210_", "field_3838", "e" };
	private static final String[] ZO_FIELD_NAMES = { "zo", "f_107211_", "field_3856", "f" };

	/**
	 * Resolved fields are cached and shared across the particle classes that declare or inherit
	 * them. A null cache entry means the next call searches again.
	 */
	@Nullable
	private static Field levelField;
	@Nullable
	private static Field xoField;
	@Nullable
	private static Field yoField;
	@Nullable
	private static Field zoField;

	private ParticleAdapter() {
	}

	public static void setLevel(Particle particle, ClientLevel level) {
		levelField = setFieldValue(particle, LEVEL_FIELD_NAMES, levelField, level);
	}

	/**
	 * A null position is ignored and leaves all three caches untouched; each axis resolves and
	 * caches its own field independently.
	 */
	public static void setOldPosition(Particle particle, Vec3 position) {
		if (position != null) {
			xoField = setFieldValue(particle, XO_FIELD_NAMES, xoField, position.f_82479_);
			yoField = setFieldValue(particle, YO_FIELD_NAMES, yoField, position.f_82480_);
			zoField = setFieldValue(particle, ZO_FIELD_NAMES, zoField, position.f_82481_);
		}
	}

	@Nullable
	private static Field setFieldValue(Particle particle, String[] names, @Nullable Field cachedField, Object value) {
		// A null particle keeps the existing cache as it is.
		if (particle == null)
			return cachedField;
		// The cache is reused only when the particle is an instance of the field's declaring
		// class. A particle of an unrelated class triggers a fresh search, and the result of that
		// search overwrites the cache.
		Field field = cachedField == null || !cachedField.getDeclaringClass().isInstance(particle)
				? resolveField(particle, names) : cachedField;
		if (field == null)
			return null;
		try {
			field.set(particle, value);
			return field;
		} catch (IllegalAccessException ignored) {
			return null;
		}
	}

	@Nullable
	private static Field resolveField(Particle particle, String[] names) {
		if (particle == null)
			return null;

		// Walks from the runtime class toward `Object`, trying the names in array order within
		// each class. The first match wins, so a subclass field with a candidate name is chosen
		// over an inherited one.
		for (Class<?> type = particle.getClass(); type != null; type = type.getSuperclass()) {
			for (String name : names) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field;
				} catch (NoSuchFieldException ignored) {
				}
			}
		}
		return null;
	}
}
