/*
 * Holds one installed Access in a static field and forwards the two cursed-energy predicates for
 * an entity to it. install must run first, because until then access() throws
 * IllegalStateException; install itself rejects null.
 */
package com.miravio.jja.combat.damage;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Install-only access seam for cursed-energy capability predicates.
 */
public final class CursedEnergyDamageContext {
    /**
     * Null until install runs; a later install replaces the previous Access.
     */
    private static Access access;

    private CursedEnergyDamageContext() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static boolean hasEffectiveCePower(Entity entity) {
        return access().hasEffectiveCePower(entity);
    }

    public static boolean hasPoweredCursedTool(Entity entity) {
        return access().hasPoweredCursedTool(entity);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("CursedEnergyDamageContext has not been installed");
        }
        return access;
    }

    public interface Access {
        boolean hasEffectiveCePower(Entity entity);

        boolean hasPoweredCursedTool(Entity entity);
    }
}
