/*
 * Tracks which entities hold the manual RCT press in one static, concurrent set of UUIDs that
 * callers set and clear. Logout and the runtime reset in RCTStateService both go through clear.
 */
package com.miravio.jja.jujutsu.rct;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Runtime-only RCT flags, kept per entity UUID and never saved.
 */
public final class RCTRuntimeStateAccess {
    /**
     * Keyed by UUID, so an entry outlives the entity object and stays until something passes false
     * or calls clear.
     */
    private static final Set<UUID> MANUAL_PRESS_ACTIVE = ConcurrentHashMap.newKeySet();

    private RCTRuntimeStateAccess() {
    }

    public static void setManualPressActive(@Nullable Entity entity, boolean active) {
        if (entity == null) {
            return;
        }
        if (active) {
            MANUAL_PRESS_ACTIVE.add(entity.m_20148_());
        } else {
            MANUAL_PRESS_ACTIVE.remove(entity.m_20148_());
        }
    }

    public static boolean isManualPressActive(@Nullable Entity entity) {
        return entity != null && MANUAL_PRESS_ACTIVE.contains(entity.m_20148_());
    }

    static void clear(@Nullable Entity entity) {
        setManualPressActive(entity, false);
    }
}
