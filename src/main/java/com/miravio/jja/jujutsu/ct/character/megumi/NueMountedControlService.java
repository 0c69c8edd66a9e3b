package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Runtime (never saved) mounted-control state of Nue riders and mounts, keyed by entity id.
 */
public final class NueMountedControlService {
    private static final Map<UUID, Long> LAST_CONTROL_TICK = new ConcurrentHashMap<>();

    private NueMountedControlService() {
    }

    /** Forgets whatever mounted-control state the entity held, as rider or as mount. */
    public static void clearRuntimeState(@Nullable Entity entity) {
        if (entity != null) {
            LAST_CONTROL_TICK.remove(entity.m_20148_());
        }
    }
}
