/*
 * Holds a replaceable test for whether an entity counts as effective Sukuna. Until
 * installEffectiveSukunaTest runs, every entity tests false.
 */
package com.miravio.jja.jujutsu.ce;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

public final class CECharacterState {
    private static Predicate<Entity> effectiveSukuna = entity -> false;

    private CECharacterState() {
    }

    public static void installEffectiveSukunaTest(Predicate<Entity> value) {
        effectiveSukuna = Objects.requireNonNull(value, "value");
    }

    /**
     * A null entity returns false without reaching the installed predicate.
     */
    static boolean isEffectiveSukuna(Entity entity) {
        return entity != null && effectiveSukuna.test(entity);
    }
}
