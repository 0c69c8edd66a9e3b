package com.miravio.jja.jujutsu.progression;

import java.util.Objects;
import java.util.function.ToDoubleFunction;

import net.minecraft.server.level.ServerPlayer;

/**
 * Pluggable level floor for a player; resolves to 1.0 until a resolver is
 * installed.
 */
public final class MasteryLevelFloor {
    /**
     * Until install runs, every player, null included, gets a floor of 1.0.
     */
    private static ToDoubleFunction<ServerPlayer> resolver = player -> 1.0;

    private MasteryLevelFloor() {}

    public static void install(ToDoubleFunction<ServerPlayer> value) {
        resolver = Objects.requireNonNull(value);
    }

    /**
     * The player goes to the resolver as-is, null included.
     */
    public static double resolve(ServerPlayer player) {
        return resolver.applyAsDouble(player);
    }
}
