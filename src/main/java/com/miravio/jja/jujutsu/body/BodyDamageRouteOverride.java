/*
 * Lets callers force how one damage call on a player is split across body parts. hurtPart and
 * hurtAllParts place a Route in a thread-local, call player.m_6469_(source, amount), then restore
 * whatever route was there before. While that call runs on the same thread,
 * BodyDamageRouter.splitDirect asks currentFor and sends the damage to the one part or spreads it
 * evenly. shouldApplyOverflow reads the same route.
 */
package com.miravio.jja.jujutsu.body;

import java.util.EnumMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public final class BodyDamageRouteOverride {
    private static final ThreadLocal<Route> CURRENT = new ThreadLocal<>();

    private BodyDamageRouteOverride() {}

    public static boolean hurtPart(ServerPlayer player, DamageSource source, BodyPart part, float amount) {
        // A null player or part, or an amount of zero or less, returns false without setting a
        // route or calling m_6469_.
        if (player == null || part == null || amount <= 0.0F) {
            return false;
        }
        return run(new Route(player.m_20148_(), part, false, false), () -> player.m_6469_(source, amount));
    }

    public static boolean hurtAllParts(ServerPlayer player, DamageSource source, float amount) {
        if (player == null || amount <= 0.0F) {
            return false;
        }
        // All-parts routes carry no part and allow overflow; single-part routes disallow it, so
        // shouldApplyOverflow is false during hurtPart.
        return run(new Route(player.m_20148_(), null, true, true), () -> player.m_6469_(source, amount));
    }

    @Nullable
    static Route currentFor(@Nullable Player player) {
        Route route = CURRENT.get();
        // Matching on the player's UUID means a route set for one player is ignored when another
        // player's damage is split inside that call.
        return player != null && route != null && route.playerId().equals(player.m_20148_()) ? route : null;
    }

    static EnumMap<BodyPart, Float> splitPartDamage(BodyPart part, float amount) {
        EnumMap<BodyPart, Float> damage = new EnumMap<>(BodyPart.class);
        if (part != null && amount > 0.0F) {
            damage.put(part, amount);
        }
        return damage;
    }

    static boolean shouldApplyOverflow(@Nullable Player player) {
        Route route = currentFor(player);
        // Overflow applies when no matching route is active; only a matching single-part route
        // turns it off.
        return route == null || route.allowOverflow();
    }

    private static boolean run(Route route, BooleanSupplier action) {
        // Restoring the previous route lets overrides nest, and remove leaves the thread-local
        // empty again when it was empty before.
        Route previous = CURRENT.get();
        CURRENT.set(route);
        try {
            return action.getAsBoolean();
        } finally {
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    record Route(UUID playerId, @Nullable BodyPart part, boolean allParts, boolean allowOverflow) {
    }
}
