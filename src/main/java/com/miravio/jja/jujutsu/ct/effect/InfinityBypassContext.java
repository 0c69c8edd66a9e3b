/*
 * Holds the replaceable Proofs strategy that answers the three Infinity-bypass questions, and
 * offers static methods that forward each question to it. Until install is called, the default
 * strategy answers false to all three, so these checks grant no bypass on their own.
 */
package com.miravio.jja.jujutsu.ct.effect;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class InfinityBypassContext {
    private static Proofs proofs = new Proofs() {
        @Override
        public boolean hasSureHitProof(LevelAccessor world, Entity attacker, Entity target) {
            return false;
        }

        @Override
        public boolean hasDomainAmplification(Entity attacker) {
            return false;
        }

        @Override
        public boolean isForcedDeath(DamageSource source) {
            return false;
        }
    };

    private InfinityBypassContext() {
    }

    public static void install(Proofs value) {
        // A null strategy is rejected with a NullPointerException, and the current strategy stays
        // in place.
        proofs = Objects.requireNonNull(value, "proofs");
    }

    public static boolean hasSureHitProof(@Nullable LevelAccessor world, @Nullable Entity attacker, @Nullable Entity target) {
        return proofs.hasSureHitProof(world, attacker, target);
    }

    public static boolean hasDomainAmplification(@Nullable Entity attacker) {
        return proofs.hasDomainAmplification(attacker);
    }

    public static boolean isForcedDeath(DamageSource source) {
        return proofs.isForcedDeath(source);
    }

    /**
     * Implementations get the arguments exactly as they were passed to the static wrappers, which
     * allow a null world, attacker and target.
     */
    public interface Proofs {
        boolean hasSureHitProof(LevelAccessor world, Entity attacker, Entity target);

        boolean hasDomainAmplification(Entity attacker);

        boolean isForcedDeath(DamageSource source);
    }
}
