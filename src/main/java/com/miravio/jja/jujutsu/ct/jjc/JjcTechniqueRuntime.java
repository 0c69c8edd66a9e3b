/*
 * Static entry points for technique procedures that forward to one installed
 * JjcTechniqueRuntimePort. They cover tick and passive checks, ranged setup, range attacks and
 * block destruction. Until install is called, requirePort throws a NullPointerException naming the
 * runtime port.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Narrow entry points used by JJC technique procedures. */
public final class JjcTechniqueRuntime {
    /**
     * The field is volatile, so an install on one thread is seen by calls on other threads.
     */
    private static volatile JjcTechniqueRuntimePort port;

    private JjcTechniqueRuntime() {}

    /**
     * Rejects null and replaces any earlier port.
     */
    public static void install(JjcTechniqueRuntimePort runtimePort) {
        port = Objects.requireNonNull(runtimePort, "runtimePort");
    }

    public static boolean isActiveTickAllowed(Entity entity) {
        return requirePort().isActiveTickAllowed(entity);
    }

    public static boolean canStartPassive(Entity entity) {
        return requirePort().canStartPassive(entity);
    }

    /**
     * The owner comes first, then the projectile, matching the port's parameter order.
     */
    public static void initializeRangedTechnique(Entity owner, Entity projectile) {
        requirePort().initializeRangedTechnique(owner, projectile);
    }

    public static void rangeAttack(
            LevelAccessor level, double x, double y, double z, Entity attacker) {
        requirePort().rangeAttack(level, x, y, z, attacker);
    }

    public static void destroyBlocks(
            LevelAccessor level, double x, double y, double z, Entity attacker) {
        requirePort().destroyBlocks(level, x, y, z, attacker);
    }

    private static JjcTechniqueRuntimePort requirePort() {
        return Objects.requireNonNull(port, "JJC technique runtime port has not been installed");
    }
}
