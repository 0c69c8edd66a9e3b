/*
 * Public entry point that forwards both calls to the package-private BasicPhysicalDamageEmission,
 * where the scope and spawn rules live.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class BasicPhysicalEmission {
    private BasicPhysicalEmission() {
    }

    public static DamageExecutionContext.Scope enter(@Nullable Entity source) {
        return BasicPhysicalDamageEmission.enter(source);
    }

    public static void normalizeSpawned(@Nullable Entity source, @Nullable Entity spawned) {
        BasicPhysicalDamageEmission.normalizeSpawned(source, spawned);
    }
}
