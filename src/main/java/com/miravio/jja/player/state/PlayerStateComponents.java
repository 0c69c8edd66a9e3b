/*
 * Global registry of component definitions keyed by id, in registration order. Each JjaPlayerState
 * built later copies its contents at construction.
 */
package com.miravio.jja.player.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PlayerStateComponents {
    private static final Map<String, PlayerStateComponentDefinition<?>> DEFINITIONS = new LinkedHashMap<>();

    private PlayerStateComponents() {
    }

    public static synchronized <T> PlayerStateComponentDefinition<T> register(PlayerStateComponentDefinition<T> definition) {
        Objects.requireNonNull(definition, "definition");
        // Registering the same instance again is harmless and returns it; a different instance
        // under a taken id throws, and the first registration stays in place.
        PlayerStateComponentDefinition<?> existing = DEFINITIONS.putIfAbsent(definition.id(), definition);
        if (existing != null && existing != definition) {
            throw new IllegalStateException("Duplicate player state component id: " + definition.id());
        }
        return definition;
    }

    static synchronized List<PlayerStateComponentDefinition<?>> definitions() {
        // Returns an immutable snapshot, so later registrations do not change a list already
        // handed out.
        return List.copyOf(DEFINITIONS.values());
    }
}
