/*
 * Server-side helpers that parse UUID strings leniently and find an entity by UUID across all
 * server levels.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class RozetsuServerEntityLookup {
	private RozetsuServerEntityLookup() {
	}

	/**
	 * Null, blank or malformed input returns null instead of throwing.
	 */
	static @Nullable UUID parseUuid(@Nullable String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}

	static @Nullable LivingEntity livingEntity(MinecraftServer server, UUID entityId) {
		// A match that is not a `LivingEntity` also returns null.
		return entity(server, entityId) instanceof LivingEntity livingEntity ? livingEntity : null;
	}

	/**
	 * Levels are checked in the server's iteration order, and the first level holding the entity
	 * wins; the result is null when no loaded level has it.
	 */
	static @Nullable Entity entity(MinecraftServer server, UUID entityId) {
		for (ServerLevel level : server.m_129785_()) {
			Entity entity = level.m_8791_(entityId);
			if (entity != null) {
				return entity;
			}
		}
		return null;
	}
}
