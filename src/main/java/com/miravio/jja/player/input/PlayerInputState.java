/*
 * Holds, per entity UUID, the set of input keys the server treats as held. setHeld adds or removes
 * one key, the is* methods read membership, and clear drops an entity's whole entry; an absent
 * entry means nothing is held.
 */
package com.miravio.jja.player.input;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class PlayerInputState {
    /**
     * Stored sets are replaced rather than edited, so a set a reader gets from the map never
     * changes afterward; an entity with no held keys has no entry.
     */
    private static final Map<UUID, EnumSet<JjaPlayerInputKey>> HELD_KEYS = new ConcurrentHashMap<>();

    private PlayerInputState() {}

    public static boolean isGuardHeld(@Nullable Entity entity) {
        return isHeld(entity, JjaPlayerInputKey.GUARD);
    }

    public static boolean isDodgeHeld(@Nullable Entity entity) {
        return isHeld(entity, JjaPlayerInputKey.DODGE);
    }

    public static boolean isHeld(@Nullable Entity entity, JjaPlayerInputKey key) {
        if (entity == null || key == null) {
            return false;
        }
        EnumSet<JjaPlayerInputKey> heldKeys = HELD_KEYS.get(entity.m_20148_());
        return heldKeys != null && heldKeys.contains(key);
    }

    public static void setHeld(@Nullable Entity entity, JjaPlayerInputKey key, boolean held) {
        if (entity == null || key == null) {
            return;
        }
        UUID playerId = entity.m_20148_();
        if (held) {
            // Copies the existing set before adding so the set already in the map stays unchanged.
            HELD_KEYS.compute(playerId, (uuid, existing) -> {
                EnumSet<JjaPlayerInputKey> updated = existing == null
                        ? EnumSet.noneOf(JjaPlayerInputKey.class)
                        : EnumSet.copyOf(existing);
                updated.add(key);
                return updated;
            });
        } else {
            HELD_KEYS.computeIfPresent(playerId, (uuid, existing) -> {
                EnumSet<JjaPlayerInputKey> updated = EnumSet.copyOf(existing);
                updated.remove(key);
                // Returning null removes the entry, so releasing the last key, e.g. GUARD when
                // only GUARD was held, leaves no empty set; a release for an absent UUID does
                // nothing.
                return updated.isEmpty() ? null : updated;
            });
        }
    }

    public static void clear(@Nullable Entity entity) {
        if (entity != null) {
            HELD_KEYS.remove(entity.m_20148_());
        }
    }
}
