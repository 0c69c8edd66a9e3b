/*
 * Carries a guard decision forward to a damage event later in the same game tick. record stores,
 * per target UUID, the source entity's UUID and the current game time, and a newer record for the
 * same target replaces the older one. consumeIfMatches returns true once when that player's damage
 * comes from the recorded entity in the same tick, then removes the entry. Both calls do nothing
 * on the client side.
 */
package com.miravio.jja.feature.combat.guard;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class GuardDamageRouteContext {
    private static final Map<UUID, Entry> GUARDED_TARGETS = new ConcurrentHashMap<>();

    private GuardDamageRouteContext() {
    }

    public static void record(@Nullable Entity target, @Nullable Entity source) {
        if (target == null || source == null || target.m_9236_().m_5776_()) {
            return;
        }
        GUARDED_TARGETS.put(target.m_20148_(), new Entry(source.m_20148_(), target.m_9236_().m_46467_()));
    }

    public static boolean consumeIfMatches(@Nullable Player target, @Nullable DamageSource source) {
        if (target == null || source == null || target.m_9236_().m_5776_()) {
            return false;
        }
        Entry entry = GUARDED_TARGETS.get(target.m_20148_());
        if (entry == null) {
            return false;
        }
        // Only a record from the current game tick counts; older ones are dropped.
        if (entry.gameTime != target.m_9236_().m_46467_()) {
            GUARDED_TARGETS.remove(target.m_20148_());
            return false;
        }
        // The first entity getter wins and the second is only a fallback when it returns null.
        Entity sourceEntity = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        // A mismatch leaves the entry in place, so another damage event in the same tick can still
        // match it.
        if (sourceEntity == null || !entry.sourceUuid.equals(sourceEntity.m_20148_())) {
            return false;
        }
        GUARDED_TARGETS.remove(target.m_20148_());
        return true;
    }

    private record Entry(UUID sourceUuid, long gameTime) {
    }
}
