/*
 * Forwards three per-level game-rule reads to a port set by install; the port field is volatile,
 * so an install on one thread is seen by queries on another.
 */
package com.miravio.jja.world.jjc;

import java.util.Objects;

import net.minecraft.world.level.LevelAccessor;

/**
 * Facade over JJC's game rules.
 */
public final class JjcGameRules {
    /**
     * Null until install is called; every query fails in that state.
     */
    private static volatile JjcGameRulesPort port;

    private JjcGameRules() {
    }

    public static void install(JjcGameRulesPort gameRulesPort) {
        port = Objects.requireNonNull(gameRulesPort, "gameRulesPort");
    }

    public static int upgradeDifficulty(LevelAccessor level) {
        // The port is fetched on each call, so a later install takes effect for the next query
        // without any caching here.
        return requirePort().upgradeDifficulty(level);
    }

    public static boolean pvpEnabled(LevelAccessor level) {
        return requirePort().pvpEnabled(level);
    }

    public static boolean usageProgressionEnabled(LevelAccessor level) {
        return requirePort().usageProgressionEnabled(level);
    }

    private static JjcGameRulesPort requirePort() {
        return Objects.requireNonNull(port, "JJC game-rule port has not been installed");
    }
}
