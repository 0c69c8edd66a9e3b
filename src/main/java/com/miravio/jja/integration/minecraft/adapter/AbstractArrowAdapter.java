/*
 * Routes arrow-hit handling to the granite RCT runtime and to body-part drop motion tracking. The
 * motion helpers work as a pair: captureMotion is read before the push, and its result is later
 * handed to recordMotionAfterPush. That method records the earlier motion together with the
 * target's motion at that moment.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.body.BodyPartDropMotion;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteRCTOutputRuntime;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

public final class AbstractArrowAdapter {
    private AbstractArrowAdapter() {
    }

    public static boolean applyRctOutputOnly(AbstractArrow arrow, Entity target, DamageSource damageSource, float amount) {
        return IshigoriGraniteRCTOutputRuntime.tryApplyRctOutputOnly(arrow, target, damageSource, amount);
    }

    public static boolean shouldSuppressRctGraniteKnockback(AbstractArrow arrow, Entity target) {
        return IshigoriGraniteRCTOutputRuntime.shouldSuppressNonCursedRctGraniteKnockback(arrow, target);
    }

    /**
     * The returned scope does nothing except close the underlying capture scope; its close
     * declares no checked exception, so try-with-resources needs no catch.
     */
    public static MotionCaptureScope beginHitMotionCapture() {
        BodyPartDropMotion.Scope scope = BodyPartDropMotion.beginCapture();
        return scope::close;
    }

    public static Vec3 captureMotion(LivingEntity target) {
        return target.m_20184_();
    }

    public static void recordMotionAfterPush(LivingEntity target, Vec3 before) {
        BodyPartDropMotion.record(target, before, target.m_20184_());
    }

    @FunctionalInterface
    public interface MotionCaptureScope extends AutoCloseable {
        @Override
        void close();
    }
}
