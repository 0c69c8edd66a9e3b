/*
 * Bridges projection-freeze hooks to NaoyaProjectionFrameRuntime. A check decides whether to skip
 * the freeze effect, a callback reports the applied effect together with the applied flag, and a
 * query decides whether follow lock stays on. Each call forwards its arguments unchanged, with no
 * state kept here.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.character.naoya.NaoyaProjectionFrameRuntime;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

final class ProjectionSorceryAdapterSupport {
    private ProjectionSorceryAdapterSupport() {
    }

    static boolean shouldSkipFreeze(Entity source, LivingEntity target, MobEffectInstance effectInstance) {
        return NaoyaProjectionFrameRuntime.shouldSkipProjectionFreezeEffect(source, target, effectInstance);
    }

    static void onFreezeApplied(
            LevelAccessor world,
            Entity source,
            LivingEntity target,
            MobEffectInstance effectInstance,
            boolean jjcApplied) {
        NaoyaProjectionFrameRuntime.handleProjectionFreezeEffectApplied(
                world,
                source,
                target,
                effectInstance,
                jjcApplied);
    }

    /**
     * The original return value goes to the runtime, which decides whether to keep it or override
     * it.
     */
    static boolean shouldKeepFollowLocked(Entity entity, boolean originalReturnValue) {
        return NaoyaProjectionFrameRuntime.jjaShouldKeepProjectionFollowLocked(
                entity,
                originalReturnValue);
    }
}
