/*
 * Keeps a client-side static map from entity UUID to the body texture and model kind to draw for
 * that entity. apply fills or clears the map, resolveTexture reads it, and clearAll empties it. An
 * entity has an entry only after an active update with a usable texture.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class KenjakuBodyClientState {
    /**
     * A plain HashMap, so apply, resolveTexture and clearAll are expected to be called from one
     * thread.
     */
    private static final Map<UUID, VisualState> VISUAL_STATES = new HashMap<>();

    private KenjakuBodyClientState() {
    }

    public static void apply(UUID entityId, boolean active, String textureResource, String modelKind) {
        if (entityId == null) {
            return;
        }
        // An inactive update or a blank texture clears the entity instead of storing it, so the
        // sender can switch a visual off by passing an empty texture.
        if (!active || textureResource == null || textureResource.isBlank()) {
            VISUAL_STATES.remove(entityId);
            return;
        }

        ResourceLocation texture = ResourceLocation.m_135820_(textureResource);
        // A null parse result is treated like an inactive update, so a string that does not parse
        // never leaves an old texture in place.
        if (texture == null) {
            VISUAL_STATES.remove(entityId);
            return;
        }
        // A later update for the same entity replaces the earlier entry.
        VISUAL_STATES.put(entityId, new VisualState(texture, modelKind == null ? "" : modelKind));
    }

    public static Optional<ResourceLocation> resolveTexture(@Nullable Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        // The entity is looked up by the key that m_20148_ returns, and an entity with no entry
        // yields an empty Optional.
        VisualState state = VISUAL_STATES.get(entity.m_20148_());
        return state == null ? Optional.empty() : Optional.of(state.texture());
    }

    public static void clearAll() {
        VISUAL_STATES.clear();
    }

    public record VisualState(ResourceLocation texture, String modelKind) {
    }
}
