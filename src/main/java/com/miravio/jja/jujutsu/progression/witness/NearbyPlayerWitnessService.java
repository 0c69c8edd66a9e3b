/*
 * Finds server players near a source entity and passes each one to a consumer. It first searches
 * an axis-aligned box around the source's position, then keeps only players whose squared distance
 * from that position is within the radius, so the area searched is a sphere.
 */
package com.miravio.jja.jujutsu.progression.witness;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NearbyPlayerWitnessService {
    public static final double DEFAULT_RADIUS = 32.0;

    private NearbyPlayerWitnessService() {
    }

    public static void forEachNearbyServerPlayer(@Nullable Entity source, Consumer<ServerPlayer> consumer) {
        forEachNearbyServerPlayer(source, DEFAULT_RADIUS, consumer);
    }

    public static void forEachNearbyServerPlayer(@Nullable Entity source, double radius, Consumer<ServerPlayer> consumer) {
        // A null source or consumer, a level that is not a ServerLevel, or a radius of zero or
        // less makes the call do nothing.
        if (source == null || !(source.m_9236_() instanceof ServerLevel level) || consumer == null || radius <= 0.0) {
            return;
        }

        Vec3 center = source.m_20182_();
        AABB area = new AABB(center, center).m_82400_(radius);
        for (ServerPlayer player : level.m_6443_(ServerPlayer.class, area, candidate -> candidate.m_6084_())) {
            // Example with radius 32: a player offset by 32 on both x and z is inside the box, but
            // its squared distance is 2048, above 1024, so it is skipped.
            if (isWithinRadius(player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_), radius)) {
                consumer.accept(player);
            }
        }
    }

    static boolean isWithinRadius(double distanceSqr, double radius) {
        return distanceSqr <= radius * radius;
    }
}
