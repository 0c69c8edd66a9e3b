/*
 * Lets server code force where the damage from one hurt call lands. hurtPart and hurtAllParts
 * store a Route in a thread-local. While the route is set, they call the player's m_6469_. Any
 * router code that runs on the same thread during that call can read the route back through
 * currentFor, splitPartDamage and shouldApplyOverflow.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.EnumMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public final class BodyDamageRouteOverride {
    /**
     * Holds at most one route per thread. It is set only for the duration of run.
     */
    private static final ThreadLocal<Route> CURRENT = new ThreadLocal<>();

    private BodyDamageRouteOverride() {
    }

    /**
     * This returns false without hurting the player when the player or part is null or the amount
     * is not positive. Otherwise it returns the boolean from m_6469_. Part routes built here
     * disallow overflow, so shouldApplyOverflow reports false during this call.
     */
    public static boolean hurtPart(ServerPlayer player, DamageSource source, BodyPart part, float amount) {
        if (player == null || part == null || amount <= 0.0F) {
            return false;
        }
        return run(Route.part(player.m_20148_(), part, false), () -> player.m_6469_(source, amount));
    }

    /**
     * Builds an all-parts route. That route allows overflow, and the router spreads the amount
     * over active parts.
     */
    public static boolean hurtAllParts(ServerPlayer player, DamageSource source, float amount) {
        if (player == null || amount <= 0.0F) {
            return false;
        }
        return run(Route.all(player.m_20148_()), () -> player.m_6469_(source, amount));
    }

    @Nullable
    static Route currentFor(@Nullable Player player) {
        Route route = CURRENT.get();
        if (player == null || route == null || !route.playerId().equals(player.m_20148_())) {
            return null;
        }
        return route;
    }

    /**
     * Puts the whole amount on a single part. A null part or a non-positive amount gives an empty
     * map.
     */
    static EnumMap<BodyPart, Float> splitPartDamage(BodyPart part, float amount) {
        EnumMap<BodyPart, Float> damage = new EnumMap<>(BodyPart.class);
        if (part != null && amount > 0.0F) {
            damage.put(part, amount);
        }
        return damage;
    }

    /**
     * Overflow applies by default when no route is active for this player. Under a route, the
     * route's flag decides.
     */
    static boolean shouldApplyOverflow(@Nullable Player player) {
        Route route = currentFor(player);
        return route == null || route.allowOverflow();
    }

    /**
     * Saves the previous route and restores it in finally, so nested calls unwind correctly even
     * when the action throws.
     */
    private static boolean run(Route route, BooleanSupplier action) {
        Route previous = CURRENT.get();
        CURRENT.set(route);
        try {
            return action.getAsBoolean();
        } finally {
            // Removing rather than setting null leaves no entry on the thread once the outermost
            // call ends.
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    /**
     * part is null exactly when allParts is true (all), and names the single target for part
     * routes.
     */
    record Route(UUID playerId, @Nullable BodyPart part, boolean allParts, boolean allowOverflow) {
        static Route part(UUID playerId, BodyPart part, boolean allowOverflow) {
            return new Route(playerId, part, false, allowOverflow);
        }

        static Route all(UUID playerId) {
            return new Route(playerId, null, true, true);
        }
    }
}
