/*
 * Static, null-tolerant access to the debug world flags: each call fetches the server's saved data
 * afresh and reads or writes one flag, so a null server reads as both flags off and writes with it
 * do nothing.
 */
package com.miravio.jja.feature.admin.debug;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class JjaDebugWorldSettingsService {
    private JjaDebugWorldSettingsService() {
    }

    public static boolean areBodyPartDropsEnabled(@Nullable MinecraftServer server) {
        return server != null && JjaDebugWorldSettingsData.get(server).isBodyPartDropsEnabled();
    }

    public static void setBodyPartDropsEnabled(@Nullable MinecraftServer server, boolean enabled) {
        if (server != null) {
            JjaDebugWorldSettingsData.get(server).setBodyPartDropsEnabled(enabled);
        }
    }

    public static boolean isCooldownTimeZeroEnabled(@Nullable MinecraftServer server) {
        return server != null && JjaDebugWorldSettingsData.get(server).isCooldownTimeZeroEnabled();
    }

    public static void setCooldownTimeZeroEnabled(@Nullable MinecraftServer server, boolean enabled) {
        if (server != null) {
            JjaDebugWorldSettingsData.get(server).setCooldownTimeZeroEnabled(enabled);
        }
    }

    /**
     * Example: with zero cooldown on, a duration of 100 becomes 0; with it off or with a null
     * server, 100 is returned.
     */
    public static int resolveCooldownTimeDuration(@Nullable MinecraftServer server, int originalDuration) {
        return isCooldownTimeZeroEnabled(server) ? 0 : originalDuration;
    }
}
