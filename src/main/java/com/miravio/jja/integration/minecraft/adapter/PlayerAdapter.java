/*
 * Player-side hooks that hand the absorption data accessor to body-health storage and record how a
 * target's motion changes across knockback. Body-part drops use that motion.
 * `recordMotionAfterKnockback` pairs a motion read earlier through `captureMotion` with the
 * target's current `m_20184_()`. `beginAttackMotionCapture` opens the `BodyPartDropMotion` capture
 * scope around this work.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthVanillaDataService;
import com.miravio.jja.jujutsu.body.BodyPartDropMotion;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class PlayerAdapter {
    private PlayerAdapter() {
    }

    public static <T> void captureBodyHealthAbsorptionDataAccessor(EntityDataAccessor<T> accessor, T value) {
        BodyHealthVanillaDataService.capturePlayerAbsorptionAccessor(accessor, value);
    }

    public static MotionCaptureScope beginAttackMotionCapture() {
        BodyPartDropMotion.Scope scope = BodyPartDropMotion.beginCapture();
        // Wrapping the scope in the adapter's own interface lets callers close it without
        // referring to `BodyPartDropMotion`.
        return scope::close;
    }

    public static Vec3 captureMotion(LivingEntity target) {
        return target.m_20184_();
    }

    public static void recordMotionAfterKnockback(LivingEntity target, Vec3 preMotion) {
        BodyPartDropMotion.record(target, preMotion, target.m_20184_());
    }

    @FunctionalInterface
    public interface MotionCaptureScope extends AutoCloseable {
        @Override
        void close();
    }
}
