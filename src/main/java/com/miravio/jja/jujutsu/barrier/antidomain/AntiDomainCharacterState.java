/*
 * Holds a replaceable predicate that decides whether an entity counts as effective Sukuna; until
 * one is installed, it answers false for every entity.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

public final class AntiDomainCharacterState {
    private static Predicate<Entity> effectiveSukuna = (Entity entity) -> false;

    private AntiDomainCharacterState() {
    }

    public static void installEffectiveSukunaTest(Predicate<Entity> value) {
        // Rejecting null here means isEffectiveSukuna never has to guard the predicate itself.
        effectiveSukuna = Objects.requireNonNull(value, "value");
    }

    static boolean isEffectiveSukuna(Entity entity) {
        // A null entity short-circuits to false before the installed predicate runs.
        return entity != null && effectiveSukuna.test(entity);
    }
}
