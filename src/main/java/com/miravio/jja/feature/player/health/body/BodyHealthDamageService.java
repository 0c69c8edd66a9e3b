/*
 * Package entry points for body-part damage. Every method forwards to BodyHealthDamagePipeline or
 * BodyPartDropService without adding logic. Both applyEventDamage overloads and both
 * applyLivingHurtEventDamage overloads reach the same deferred hurt-event path. applyDamage and
 * applyExternalDamage instead dispatch fatal results and flush drops right away.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Entry points for body-part damage; the work is delegated to {@link BodyHealthDamagePipeline}.
 */
final class BodyHealthDamageService {
    private BodyHealthDamageService() {
    }

    /**
     * Does not create a state, and returns null when there is no active one.
     */
    @Nullable
    static CompoundTag captureExistingPartHealthSnapshot(Entity entity) {
        return BodyHealthDamagePipeline.captureExistingPartHealthSnapshot(entity);
    }

    /**
     * Can set up a state first. Take this before a hurt call and pass it to handlePostHurt
     * afterwards.
     */
    @Nullable
    static CompoundTag captureDamageFallbackSnapshot(Entity entity) {
        return BodyHealthDamagePipeline.captureDamageFallbackSnapshot(entity);
    }

    /**
     * Uses the snapshot to avoid applying damage twice. It applies the amount only if the hurt
     * succeeded and no part damage was consumed meanwhile.
     */
    static boolean handlePostHurt(
        Entity entity,
        DamageSource damageSource,
        float amount,
        @Nullable CompoundTag snapshot,
        boolean hurtSucceeded
    ) {
        return BodyHealthDamagePipeline.handlePostHurt(entity, damageSource, amount, snapshot, hurtSucceeded);
    }

    static double calculatePartHealthLoss(Entity entity, @Nullable CompoundTag snapshot) {
        return BodyHealthDamagePipeline.calculatePartHealthLoss(entity, snapshot);
    }

    /**
     * Gives a lowered health value when body damage landed but the health value did not move, so
     * comparisons still see a hit.
     */
    static float forceChangedHealthForComparison(float currentHealth, double oldHealth, boolean bodyHealthDamageApplied) {
        return BodyHealthDamagePipeline.forceChangedHealthForComparison(currentHealth, oldHealth, bodyHealthDamageApplied);
    }

    static BodyHealthMutationService.DamageApplication applyExternalDamage(Player player, DamageSource damageSource, float amount) {
        return BodyHealthDamagePipeline.applyExternalDamage(player, damageSource, amount);
    }

    /**
     * Fatal handling is deferred and drops are not flushed. The caller must use
     * flushPendingBodyPartDrops later.
     */
    static BodyHealthMutationService.DamageApplication applyEventDamage(Player player, DamageSource damageSource, float amount) {
        return applyLivingHurtEventDamage(player, damageSource, amount);
    }

    static BodyHealthMutationService.DamageApplication applyEventDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        return applyLivingHurtEventDamage(entity, damageSource, amount);
    }

    /**
     * The cast picks the LivingEntity overload. Without it the call would resolve to this method
     * again.
     */
    static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(Player player, DamageSource damageSource, float amount) {
        return applyLivingHurtEventDamage((LivingEntity) player, damageSource, amount);
    }

    static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        return BodyHealthDamagePipeline.applyLivingHurtEventDamage(entity, damageSource, amount);
    }

    /**
     * Fatal results are applied immediately and pending drops are flushed.
     */
    static BodyHealthMutationService.DamageApplication applyDamage(@Nullable LivingEntity entity, DamageSource damageSource, float amount) {
        return BodyHealthDamagePipeline.applyDirectDamage(entity, damageSource, amount);
    }

    /**
     * Required after the event paths, which queue drops without flushing them.
     */
    static void flushPendingBodyPartDrops(@Nullable LivingEntity livingEntity) {
        BodyPartDropService.flushPendingDrops(livingEntity);
    }
}
