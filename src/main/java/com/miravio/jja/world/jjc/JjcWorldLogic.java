/*
 * Delegates three spawn-tier checks and a loot drop to one installed port kept in a volatile
 * static field. Every call goes through requirePort, so nothing works before install, and the
 * latest install serves all later calls. The level checks take only the world, so their answer
 * cannot depend on a position.
 */
package com.miravio.jja.world.jjc;

import java.util.Objects;

import net.minecraft.world.level.LevelAccessor;

/**
 * Facade for JJC's world procedures: spawn-level checks and cursed spirit loot.
 */
public final class JjcWorldLogic {
    private static volatile Port port;

    private JjcWorldLogic() {
    }

    public static void install(Port worldLogic) {
        port = Objects.requireNonNull(worldLogic, "worldLogic");
    }

    public static boolean canSpawnLevel2(LevelAccessor world) {
        return requirePort().canSpawnLevel2(world);
    }

    public static boolean canSpawnLevel3(LevelAccessor world) {
        return requirePort().canSpawnLevel3(world);
    }

    public static boolean canSpawnLevel4(LevelAccessor world) {
        return requirePort().canSpawnLevel4(world);
    }

    public static void dropCursedSpiritLoot(LevelAccessor world, double x, double y, double z) {
        // The coordinates only say where the drop happens; nothing here chooses the items, which
        // is left to the port.
        requirePort().dropCursedSpiritLoot(world, x, y, z);
    }

    private static Port requirePort() {
        return Objects.requireNonNull(port, "JJC world-logic port has not been installed");
    }

    public interface Port {
        boolean canSpawnLevel2(LevelAccessor world);

        boolean canSpawnLevel3(LevelAccessor world);

        boolean canSpawnLevel4(LevelAccessor world);

        void dropCursedSpiritLoot(LevelAccessor world, double x, double y, double z);
    }
}
