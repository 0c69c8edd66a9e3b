package com.miravio.jja.jujutsu.body;

import java.util.EnumMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

final class BodyDamageRouteOverride {
    /**
     * Kept per thread, so a route set on one thread never affects damage split on another.
     */
    private static final ThreadLocal<Route> CURRENT = new ThreadLocal<>();

    private BodyDamageRouteOverride() {}

    @Nullable
    static Route currentFor(@Nullable Player player) {
        Route route = CURRENT.get();
        // The route applies only when its playerId equals the given player's m_20148_; otherwise
        // the result is null.
        return player != null && route != null && route.playerId().equals(player.m_20148_()) ? route : null;
    }

    /**
     * Returns an empty map for a null part or a non-positive amount.
     */
    static EnumMap<BodyPart, Float> splitPartDamage(BodyPart part, float amount) {
        EnumMap<BodyPart, Float> damage = new EnumMap<>(BodyPart.class);
        if (part != null && amount > 0.0F) {
            damage.put(part, amount);
        }
        return damage;
    }

    static boolean shouldApplyOverflow(@Nullable Player player) {
        Route route = currentFor(player);
        // Overflow applies by default when no route is set.
        return route == null || route.allowOverflow();
    }

    record Route(UUID playerId, @Nullable BodyPart part, boolean allParts, boolean allowOverflow) {
    }
}
