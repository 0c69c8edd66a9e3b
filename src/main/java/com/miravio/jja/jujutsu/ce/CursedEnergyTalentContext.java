package com.miravio.jja.jujutsu.ce;

import java.util.Objects;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Reads the talent CE pool of an entity. Until install runs every entity reports 0, meaning "no
 * pool".
 */
public final class CursedEnergyTalentContext {
	private static ToIntFunction<Entity> cePool = entity -> 0;

	private CursedEnergyTalentContext() {
	}

	public static void install(ToIntFunction<Entity> value) {
		cePool = Objects.requireNonNull(value, "value");
	}

	static int cePool(@Nullable Entity entity) {
		return entity == null ? 0 : cePool.applyAsInt(entity);
	}
}
