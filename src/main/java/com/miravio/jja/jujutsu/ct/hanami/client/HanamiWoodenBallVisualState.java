/*
 * Caches a short-lived, per-entity shot direction on the client, keyed by entity UUID in a
 * concurrent map shared by both methods. apply stores the m_82541_ form of the given vector with a
 * deadline, or removes the entry when inactive or near zero. shotDirection reads the entry and
 * drops it once its deadline has passed.
 */
package com.miravio.jja.jujutsu.ct.hanami.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class HanamiWoodenBallVisualState {
  /**
   * Five seconds in nanoseconds; each accepted apply call resets the deadline to now plus this.
   */
  private static final long ENTRY_LIFETIME_NANOS = 5_000_000_000L;
  private static final Map<UUID, ShotDirection> SHOT_DIRECTIONS = new ConcurrentHashMap<>();

  private HanamiWoodenBallVisualState() {}

  public static void apply(UUID entityId, boolean active, double x, double y, double z) {
    if (!active) {
      SHOT_DIRECTIONS.remove(entityId);
      return;
    }
    Vec3 direction = new Vec3(x, y, z);
    // A vector whose m_82556_ value is at most 1.0E-6 counts as no direction, so it clears the
    // entry instead of storing it.
    if (direction.m_82556_() <= 1.0E-6D) {
      SHOT_DIRECTIONS.remove(entityId);
      return;
    }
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
    // Expiry is checked lazily on read: at the exact deadline the entry is still returned, and
    // after it the entry is removed and null returned.
    if (System.nanoTime() > entry.expiresAtNanos()) {
      SHOT_DIRECTIONS.remove(entity.m_20148_());
      return null;
    }
    return entry.direction();
  }

  private record ShotDirection(Vec3 direction, long expiresAtNanos) {}
}
