/*
 * Holds one JjcTargetingPort and forwards canAttack to it; install must run first, otherwise
 * canAttack throws IllegalStateException. A later install replaces the port, and a null port is
 * rejected with NullPointerException.
 */
package com.miravio.jja.combat.targeting;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class JjcTargeting {

    private static JjcTargetingPort port;

    private JjcTargeting() {
    }

    public static void install(JjcTargetingPort targetingPort) {
        port = Objects.requireNonNull(targetingPort, "targetingPort");
    }

    public static boolean canAttack(LevelAccessor level, Entity attacker, Entity target) {
        if (port == null) {
            throw new IllegalStateException("JJC targeting port has not been installed");
        }
        return port.canAttack(level, attacker, target);
    }
}
