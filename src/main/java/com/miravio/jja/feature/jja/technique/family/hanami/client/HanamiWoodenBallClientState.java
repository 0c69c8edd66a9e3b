/*
 * Client-side cache that maps an entity UUID to a normalized shot direction with a five-second
 * expiry. apply fills or clears entries from incoming messages, and shotDirection reads them.
 * Stale entries are pruned only when they are read.
 */
package com.miravio.jja.feature.jja.technique.family.hanami.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class HanamiWoodenBallClientState {
    /**
     * Five seconds expressed in nanoseconds, measured from the last apply for that entity.
     */
    private static final long ENTRY_LIFETIME_NANOS = 5_000_000_000L;
    private static final Map<UUID, ShotDirection> SHOT_DIRECTIONS = new ConcurrentHashMap<>();

    private HanamiWoodenBallClientState() {
    }

    public static void apply(UUID entityId, boolean active, double x, double y, double z) {
        if (!active) {
            SHOT_DIRECTIONS.remove(entityId);
            return;
        }

        Vec3 direction = new Vec3(x, y, z);
        // A squared length of 1.0E-6 or less, meaning a length of at most 0.001, counts as no
        // direction. The entry is cleared instead of normalizing a near-zero vector.
        if (direction.m_82556_() <= 1.0E-6) {
            SHOT_DIRECTIONS.remove(entityId);
            return;
        }

        // Each active update stores a unit vector and pushes the deadline five seconds past now.
        SHOT_DIRECTIONS.put(entityId, new ShotDirection(direction.m_82541_(), System.nanoTime() + ENTRY_LIFETIME_NANOS));
    }

    @Nullable
    public static Vec3 shotDirection(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }

        ShotDirection entry = SHOT_DIRECTIONS.get(entity.m_20148_());
        if (entry == null) {
            return null;
        }
        // An expired entry is removed here, so entries that are never read stay in the map.
        if (System.nanoTime() > entry.expiresAtNanos()) {
            SHOT_DIRECTIONS.remove(entity.m_20148_());
            return null;
        }

        return entry.direction();
    }

    private record ShotDirection(Vec3 direction, long expiresAtNanos) {
    }
}
