/*
 * Client-side cache that maps entity UUIDs to a body texture and model kind. `apply` stores or
 * removes entries, `resolveTexture` looks them up by the entity's `m_20148_()` key, and `clearAll`
 * empties the whole map.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class KenjakuBodyClientState {
	private static final Map<UUID, VisualState> VISUAL_STATES = new HashMap<>();

	private KenjakuBodyClientState() {
	}

	public static void apply(UUID entityId, boolean active, String textureResource, String modelKind) {
		if (entityId == null) {
			return;
		}
		// An inactive state, or a missing or blank texture, removes any cached entry instead of
		// keeping a stale one.
		if (!active || textureResource == null || textureResource.isBlank()) {
			VISUAL_STATES.remove(entityId);
			return;
		}
		ResourceLocation texture = ResourceLocation.m_135820_(textureResource);
		// If `m_135820_` yields null, the entry is dropped just as for a blank texture.
		if (texture == null) {
			VISUAL_STATES.remove(entityId);
			return;
		}
		VISUAL_STATES.put(entityId, new VisualState(texture, modelKind == null ? "" : modelKind));
	}

	public static Optional<ResourceLocation> resolveTexture(@Nullable Entity entity) {
		if (entity == null) {
			return Optional.empty();
		}
		VisualState state = VISUAL_STATES.get(entity.m_20148_());
		return state == null ? Optional.empty() : Optional.of(state.texture());
	}

	public static void clearAll() {
		VISUAL_STATES.clear();
	}

	private record VisualState(ResourceLocation texture, String modelKind) {
	}
}
