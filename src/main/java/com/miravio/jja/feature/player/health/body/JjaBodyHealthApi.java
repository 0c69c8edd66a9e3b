/*
 * Public static entry point to the body-health feature for code outside this package. Every method
 * passes its arguments unchanged to one of BodyHealthAccess, BodyHealthEntityProfile,
 * BodyHealthArmRouteResolver, BodyHealthMutationService or BodyHealthRecoveryService, and returns
 * that method's result. The class holds no state and has only a private constructor. Null
 * handling, call order and side effects are therefore those of the target methods.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.Collection;
import java.util.EnumSet;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class JjaBodyHealthApi {
    private JjaBodyHealthApi() {
    }

    public static float getEffectiveHealth(@Nullable LivingEntity livingEntity) {
        return BodyHealthAccess.getEffectiveHealth(livingEntity);
    }

    /**
     * Entity overload that also takes a caller-supplied fallback value, both forwarded unchanged.
     */
    public static float getEffectiveHealth(@Nullable Entity entity, float fallback) {
        return BodyHealthAccess.getEffectiveHealth(entity, fallback);
    }

    public static float getEffectiveMaxHealth(@Nullable LivingEntity livingEntity) {
        return BodyHealthAccess.getEffectiveMaxHealth(livingEntity);
    }

    public static boolean isEffectivelyAtFullHealth(@Nullable LivingEntity livingEntity) {
        return BodyHealthAccess.isEffectivelyAtFullHealth(livingEntity);
    }

    public static boolean isBodyHealthActiveFor(@Nullable LivingEntity livingEntity) {
        return BodyHealthAccess.isBodyHealthActiveFor(livingEntity);
    }

    /**
     * The two human checks differ: this one calls isHumanProfile, while isHumanoidEntityType below
     * calls isCompatible.
     */
    public static boolean isHumanEntityType(@Nullable LivingEntity livingEntity) {
        return BodyHealthEntityProfile.isHumanProfile(livingEntity);
    }

    /**
     * Checks a type id string rather than an entity, so it can be used without an entity instance.
     */
    public static boolean isHumanEntityTypeId(@Nullable String entityTypeId) {
        return BodyHealthEntityProfile.isHumanEntityTypeId(entityTypeId);
    }

    /**
     * Backed by BodyHealthEntityProfile.isCompatible, the same check that decides compatibility,
     * not a separate humanoid test.
     */
    public static boolean isHumanoidEntityType(@Nullable LivingEntity livingEntity) {
        return BodyHealthEntityProfile.isCompatible(livingEntity);
    }

    /**
     * The includeZeroParts flag is passed straight through to BodyHealthAccess.
     */
    public static boolean isEffectivelyAtFullRecoverableHealth(@Nullable LivingEntity livingEntity, boolean includeZeroParts) {
        return BodyHealthAccess.isEffectivelyAtFullRecoverableHealth(livingEntity, includeZeroParts);
    }

    public static boolean hasAnyZeroPart(@Nullable LivingEntity livingEntity) {
        return BodyHealthAccess.hasAnyZeroPart(livingEntity);
    }

    public static boolean isPartUsable(@Nullable LivingEntity entity, @Nullable BodyPart part) {
        return BodyHealthAccess.isPartUsable(entity, part);
    }

    /**
     * Arm-routing queries are answered by BodyHealthArmRouteResolver.
     */
    public static EnumSet<BodyPart> resolveGuardOrAttackArmParts(@Nullable LivingEntity entity) {
        return BodyHealthArmRouteResolver.resolveGuardOrAttackArmParts(entity);
    }

    public static boolean isGuardingOrAttacking(@Nullable LivingEntity entity) {
        return BodyHealthArmRouteResolver.isGuardingOrAttacking(entity);
    }

    public static boolean hasGuardEligibleWeapon(@Nullable LivingEntity entity) {
        return BodyHealthArmRouteResolver.hasGuardEligibleWeapon(entity);
    }

    /**
     * Both state getters may return null per their annotations; the display variant calls a
     * separate BodyHealthAccess method.
     */
    @Nullable
    public static PlayerBodyHealthState getState(@Nullable LivingEntity entity) {
        return BodyHealthAccess.getState(entity);
    }

    @Nullable
    public static PlayerBodyHealthState getDisplayState(@Nullable LivingEntity entity) {
        return BodyHealthAccess.getDisplayState(entity);
    }

    /**
     * The capture methods return CompoundTag snapshots of the type accepted by the snapshot
     * parameter of handlePostHurt and calculatePartHealthLoss below.
     */
    @Nullable
    public static CompoundTag capturePartHealthSnapshot(Entity entity) {
        return BodyHealthMutationService.capturePartHealthSnapshot(entity);
    }

    @Nullable
    public static CompoundTag captureExistingPartHealthSnapshot(Entity entity) {
        return BodyHealthMutationService.captureExistingPartHealthSnapshot(entity);
    }

    /**
     * Receives the earlier snapshot, which may be null, along with whether the hurt itself
     * succeeded.
     */
    public static boolean handlePostHurt(Entity entity, DamageSource damageSource, float amount, @Nullable CompoundTag snapshot, boolean hurtSucceeded) {
        return BodyHealthMutationService.handlePostHurt(entity, damageSource, amount, snapshot, hurtSucceeded);
    }

    public static double calculatePartHealthLoss(Entity entity, @Nullable CompoundTag snapshot) {
        return BodyHealthMutationService.calculatePartHealthLoss(entity, snapshot);
    }

    public static float forceChangedHealthForComparison(float currentHealth, double oldHealth, boolean bodyHealthDamageApplied) {
        return BodyHealthMutationService.forceChangedHealthForComparison(currentHealth, oldHealth, bodyHealthDamageApplied);
    }

    /**
     * All three damage entry points return a BodyHealthMutationService.DamageApplication. Java
     * picks the Player overload of applyLivingHurtEventDamage for arguments typed as Player and
     * the LivingEntity overload otherwise.
     */
    public static BodyHealthMutationService.DamageApplication applyEventDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        return BodyHealthMutationService.applyEventDamage(entity, damageSource, amount);
    }

    public static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(Player player, DamageSource damageSource, float amount) {
        return BodyHealthMutationService.applyLivingHurtEventDamage(player, damageSource, amount);
    }

    public static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        return BodyHealthMutationService.applyLivingHurtEventDamage(entity, damageSource, amount);
    }

    public static boolean applyDistributedHeal(LivingEntity entity, double amount, BodyHealthHealContext context) {
        return BodyHealthMutationService.applyDistributedHeal(entity, amount, context);
    }

    /**
     * The only call into BodyHealthRecoveryService; the recovery Runnable is handed over as given.
     */
    public static boolean runNaturalRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount, Runnable recovery) {
        return BodyHealthRecoveryService.runNaturalRecoveryExcludingZeroParts(entity, amount, recovery);
    }

    /**
     * The overload without a context forwards to the service's two-argument method, not to the
     * three-argument one.
     */
    public static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction) {
        return BodyHealthMutationService.applyDistributedMaxFractionHeal(entity, maxHealthFraction);
    }

    public static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction, BodyHealthHealContext context) {
        return BodyHealthMutationService.applyDistributedMaxFractionHeal(entity, maxHealthFraction, context);
    }

    public static boolean applyRctDistributedHeal(LivingEntity entity, double amount) {
        return BodyHealthMutationService.applyRctDistributedHeal(entity, amount);
    }

    public static boolean applyMahoragaDistributedHeal(LivingEntity entity, double amount) {
        return BodyHealthMutationService.applyMahoragaDistributedHeal(entity, amount);
    }

    /**
     * As with the fraction heal, each overload maps to its own service overload.
     */
    public static boolean applyJjcHealthDelta(LivingEntity entity, double amount) {
        return BodyHealthMutationService.applyJjcHealthDelta(entity, amount);
    }

    public static boolean applyJjcHealthDelta(LivingEntity entity, double amount, BodyHealthHealContext context) {
        return BodyHealthMutationService.applyJjcHealthDelta(entity, amount, context);
    }

    public static boolean applySetHealthHeal(LivingEntity entity, float targetHealth, BodyHealthHealContext context) {
        return BodyHealthMutationService.applySetHealthHeal(entity, targetHealth, context);
    }

    /**
     * Heals through a command for a ServerPlayer; the part may be null, and the result is a
     * PartMutation.
     */
    public static BodyHealthMutationService.PartMutation applyCommandHeal(ServerPlayer player, @Nullable BodyPart part, float amount) {
        return BodyHealthMutationService.applyCommandHeal(player, part, amount);
    }

    public static boolean setAllPartsHealth(LivingEntity entity, float health) {
        return BodyHealthMutationService.setAllPartsHealth(entity, health);
    }

    /**
     * Revive floors apply either to the listed parts or, in the next method, to all parts.
     */
    public static boolean applyExistingReviveFloor(LivingEntity entity, Collection<BodyPart> parts, float minimumHealth) {
        return BodyHealthMutationService.applyExistingReviveFloor(entity, parts, minimumHealth);
    }

    public static boolean applyExistingAllPartsReviveFloor(LivingEntity entity, float minimumHealth) {
        return BodyHealthMutationService.applyExistingAllPartsReviveFloor(entity, minimumHealth);
    }

    public static boolean applyPlayerPhysicalAbilityHealthBoostRestore(LivingEntity entity) {
        return BodyHealthMutationService.applyPlayerPhysicalAbilityHealthBoostRestore(entity);
    }

    /**
     * The Supplier overload returns the action's value, while the Runnable overload below returns
     * nothing.
     */
    public static <T> T preserveDamageModel(Entity entity, Supplier<T> action) {
        return BodyHealthMutationService.preserveDamageModel(entity, action);
    }

    public static void preserveDamageModel(Entity entity, Runnable action) {
        BodyHealthMutationService.preserveDamageModel(entity, action);
    }

    public static boolean clearAllEffectsPreservingDamageModel(LivingEntity entity) {
        return BodyHealthMutationService.clearAllEffectsPreservingDamageModel(entity);
    }

    /**
     * Begin and finish are separate calls; any pairing they need is enforced in
     * BodyHealthMutationService.
     */
    public static void beginResetTransaction(Entity entity) {
        BodyHealthMutationService.beginResetTransaction(entity);
    }

    public static void finishResetTransaction(Entity entity) {
        BodyHealthMutationService.finishResetTransaction(entity);
    }

    /**
     * Pending drops are flushed through BodyHealthMutationService, because BodyPartDropService is
     * package-private and cannot be reached from outside.
     */
    public static void flushPendingBodyPartDrops(@Nullable LivingEntity livingEntity) {
        BodyHealthMutationService.flushPendingBodyPartDrops(livingEntity);
    }
}
