/*
 * Provides null-tolerant static access to the per-world debug switches. With no server, the
 * getters report false and the setters do nothing. Otherwise each call fetches the saved data
 * again and delegates to it. The setters discard the changed/unchanged result that the data object
 * returns.
 */
package com.miravio.jja.admin.debug;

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
}
