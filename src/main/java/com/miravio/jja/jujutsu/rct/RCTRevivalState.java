/*
 * Holds a replaceable set of revival queries that package code uses to ask about a living entity.
 * Every answer is false until install replaces the default. The package-private wrappers turn a
 * null entity into false before delegating, so an installed Queries implementation is never handed
 * null.
 */
package com.miravio.jja.jujutsu.rct;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public final class RCTRevivalState {
    /**
     * The default answers false for every query, so callers act as if no revival is under way
     * until install runs.
     */
    private static Queries queries = new Queries() {
        @Override
        public boolean isWaiting(LivingEntity entity) {
            return false;
        }
        @Override
        public boolean isCoreRecovery(LivingEntity entity) {
            return false;
        }
        @Override
        public boolean shouldKeepCoreBranchRctOnStart(LivingEntity entity) {
            return false;
        }
    };

    private RCTRevivalState() {}

    public static void install(Queries value) {
        queries = Objects.requireNonNull(value, "value");
    }

    static boolean isWaiting(@Nullable LivingEntity entity) {
        return entity != null && queries.isWaiting(entity);
    }

    static boolean isCoreRecovery(@Nullable LivingEntity entity) {
        return entity != null && queries.isCoreRecovery(entity);
    }

    static boolean shouldKeepCoreBranchRctOnStart(@Nullable LivingEntity entity) {
        return entity != null && queries.shouldKeepCoreBranchRctOnStart(entity);
    }

    public interface Queries {
        boolean isWaiting(LivingEntity entity);
        boolean isCoreRecovery(LivingEntity entity);
        boolean shouldKeepCoreBranchRctOnStart(LivingEntity entity);
    }
}
