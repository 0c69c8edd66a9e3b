/*
 * Decides whether body-part drops are enabled on a server through one installable Rule. The
 * default returns false for every server, including null; install replaces it and rejects null.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class BodyDebugOverrides {
    private static Rule rule = server -> false;

    private BodyDebugOverrides() {}

    public static void install(Rule installedRule) {
        rule = Objects.requireNonNull(installedRule, "installedRule");
    }

    public static boolean arePartDropsEnabled(@Nullable MinecraftServer server) {
        return rule.arePartDropsEnabled(server);
    }

    @FunctionalInterface
    public interface Rule {
        boolean arePartDropsEnabled(@Nullable MinecraftServer server);
    }
}
