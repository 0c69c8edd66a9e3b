package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Public entry to the drop motion capture: drops queued inside a scope wait for its close, so the
 * knockback recorded meanwhile shapes their launch.
 */
public final class BodyPartDropMotion {
    private BodyPartDropMotion() {
    }

    /**
     * Scopes nest per thread; close each one exactly once, typically with try-with-resources.
     */
    public static Scope beginCapture() {
        BodyPartDropService.beginMotionCapture();
        return BodyPartDropService::endMotionCapture;
    }

    /**
     * Only living targets carry body part drops; other entities are ignored.
     */
    public static void record(@Nullable Entity target, @Nullable Vec3 before, @Nullable Vec3 after) {
        if (target instanceof LivingEntity living) {
            BodyPartDropService.recordMotion(living, before, after);
        }
    }

    @FunctionalInterface
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }
}
