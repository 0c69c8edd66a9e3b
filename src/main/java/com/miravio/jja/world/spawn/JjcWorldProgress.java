/*
 * Reads and writes one world-wide strongest-player value through an installed port; install must
 * run before either call, or it throws.
 */
package com.miravio.jja.world.spawn;

import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

public final class JjcWorldProgress {
    private static volatile JjcWorldProgressPort port;

    private JjcWorldProgress() {
    }

    public static void install(JjcWorldProgressPort worldProgressPort) {
        port = Objects.requireNonNull(worldProgressPort, "worldProgressPort");
    }

    public static double strongestPlayer(LevelAccessor level) {
        return requirePort().strongestPlayer(level);
    }

    /**
     * Writing needs a ServerLevel while reading accepts any LevelAccessor, so a caller holding
     * only a LevelAccessor can read but not write.
     */
    public static void setStrongestPlayer(ServerLevel level, double value) {
        requirePort().setStrongestPlayer(level, value);
    }

    private static JjcWorldProgressPort requirePort() {
        return Objects.requireNonNull(port, "JJC world-progress port has not been installed");
    }
}
