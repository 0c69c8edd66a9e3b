package com.miravio.jja.jujutsu.barrier.sd;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Marks a simple domain removal made on purpose (a domain rewriting the effect), so the expiry it
 * triggers is not taken for the simple domain running out. Scopes nest per entity on the calling
 * thread.
 */
public final class SimpleDomainExpireGuard {
    private static final ThreadLocal<Map<UUID, Integer>> DEPTHS = ThreadLocal.withInitial(HashMap::new);
    private static final Scope NOOP = () -> {
    };

    private SimpleDomainExpireGuard() {
    }

    public static Scope enter(@Nullable LivingEntity entity) {
        if (entity == null) {
            return NOOP;
        }
        UUID id = entity.m_20148_();
        DEPTHS.get().merge(id, 1, Integer::sum);
        return () -> DEPTHS.get().computeIfPresent(id, (key, depth) -> depth <= 1 ? null : depth - 1);
    }

    public static Scope noop() {
        return NOOP;
    }

    public static boolean isGuarded(@Nullable Entity entity) {
        return entity != null && DEPTHS.get().containsKey(entity.m_20148_());
    }

    /**
     * Closing never throws.
     */
    @FunctionalInterface
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }
}
