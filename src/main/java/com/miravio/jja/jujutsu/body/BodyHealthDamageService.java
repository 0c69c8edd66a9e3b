/*
 * Gives the rest of the body package one entry point for body-health damage, with every method
 * handing its arguments straight to BodyHealthDamagePipeline or BodyPartDropService and returning
 * their result unchanged. The snapshot capture methods return a tag that the caller later passes
 * back into handlePostHurt and calculatePartHealthLoss. The event-damage overloads all funnel into
 * the single LivingEntity form of applyLivingHurtEventDamage. applyDamage reaches the pipeline's
 * direct-damage path, which is separate from that event path.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Holds no state and cannot be instantiated, so all behaviour and any ordering rules live in the
 * pipeline it delegates to.
 */
final class BodyHealthDamageService {
    private BodyHealthDamageService() {
    }

    @Nullable
    static CompoundTag captureExistingPartHealthSnapshot(Entity entity) {
        return BodyHealthDamagePipeline.captureExistingPartHealthSnapshot(entity);
    }

    @Nullable
    static CompoundTag captureDamageFallbackSnapshot(Entity entity) {
        return BodyHealthDamagePipeline.captureDamageFallbackSnapshot(entity);
    }

    /**
     * The snapshot argument is expected to be the one captured before the hurt was applied; it may
     * be null, and the pipeline decides what null means.
     */
    static boolean handlePostHurt(Entity entity, DamageSource source, float amount,
                                  @Nullable CompoundTag partHealthSnapshot, boolean preventedOutsideDamage) {
        return BodyHealthDamagePipeline.handlePostHurt(entity, source, amount, partHealthSnapshot, preventedOutsideDamage);
    }

    static double calculatePartHealthLoss(Entity entity, @Nullable CompoundTag partHealthSnapshot) {
        return BodyHealthDamagePipeline.calculatePartHealthLoss(entity, partHealthSnapshot);
    }

    static boolean applyFixedPartMaxFractionDamage(LivingEntity entity, DamageSource source, @Nullable BodyPart part, float fraction) {
        return BodyHealthDamagePipeline.applyFixedPartMaxFractionDamage(entity, source, part, fraction);
    }

    static float forceChangedHealthForComparison(float currentHealth, double overallLossBeforeHurt, boolean bodyHealthHandledDamage) {
        return BodyHealthDamagePipeline.forceChangedHealthForComparison(currentHealth, overallLossBeforeHurt,
                bodyHealthHandledDamage);
    }

    static BodyHealthMutationService.DamageApplication applyExternalDamage(Player player, DamageSource source, float amount) {
        return BodyHealthDamagePipeline.applyExternalDamage(player, source, amount);
    }

    /**
     * Player callers land here and are passed on to the event path, not to applyDamage's direct
     * path.
     */
    static BodyHealthMutationService.DamageApplication applyEventDamage(Player player, DamageSource source, float amount) {
        return applyLivingHurtEventDamage(player, source, amount);
    }

    static BodyHealthMutationService.DamageApplication applyEventDamage(LivingEntity entity, DamageSource source, float amount) {
        return applyLivingHurtEventDamage(entity, source, amount);
    }

    static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(Player player, DamageSource source, float amount) {
        // The cast selects the LivingEntity overload; without it this call would resolve to this
        // same Player overload and recurse until the stack overflows.
        return applyLivingHurtEventDamage((LivingEntity) player, source, amount);
    }

    static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(LivingEntity entity, DamageSource source, float amount) {
        return BodyHealthDamagePipeline.applyLivingHurtEventDamage(entity, source, amount);
    }

    /**
     * Unlike the event overloads, this one accepts a null entity and hands it to the pipeline's
     * direct-damage path.
     */
    static BodyHealthMutationService.DamageApplication applyDamage(@Nullable LivingEntity entity, DamageSource source, float amount) {
        return BodyHealthDamagePipeline.applyDirectDamage(entity, source, amount);
    }

    static void flushPendingBodyPartDrops(@Nullable LivingEntity livingEntity) {
        BodyPartDropService.flushPendingDrops(livingEntity);
    }
}
