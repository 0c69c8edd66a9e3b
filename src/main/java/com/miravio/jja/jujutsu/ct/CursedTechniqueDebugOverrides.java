/*
 * Holds one swappable Rule that decides whether technique cooldowns are skipped; it starts as
 * DISABLED, and install replaces it for every later call.
 */
package com.miravio.jja.jujutsu.ct;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class CursedTechniqueDebugOverrides {
    private static Rule rule = Rule.DISABLED;

    private CursedTechniqueDebugOverrides() {}

    public static void install(Rule installedRule) {
        rule = Objects.requireNonNull(installedRule, "installedRule");
    }

    /**
     * Returns 0 when the rule turns cooldowns off and the duration unchanged otherwise; a null
     * server is passed straight to the rule.
     */
    public static int resolveCooldownDuration(@Nullable MinecraftServer server, int originalDuration) {
        return rule.isCooldownDisabled(server) ? 0 : originalDuration;
    }

    public static boolean isCooldownDisabled(@Nullable MinecraftServer server) {
        return rule.isCooldownDisabled(server);
    }

    @FunctionalInterface
    public interface Rule {
        /**
         * The default never turns cooldowns off, whatever server it is given.
         */
        Rule DISABLED = server -> false;

        boolean isCooldownDisabled(@Nullable MinecraftServer server);
    }
}
