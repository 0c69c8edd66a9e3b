/*
 * Exposes combat targeting decisions to the rest of the mod as static methods, each of which
 * forwards its arguments unchanged to one of six package services and returns that service's
 * answer. Auto-target candidate checks go to AttackAutoTargetSelectionContextService and damage
 * ledger work to DamageAttributionTargetingService. The technique selection context goes to
 * JjaAttackTargetSelectionContextService and non-hostile attack rules to AttackNonHostilePolicy.
 * Target restrictions and summon ownership go to AttackTargetSelectionRestrictionService, and
 * flag-only rules to AttackTargetActionRules. The facade holds no state and adds no checks of its
 * own, so any call ordering or null handling comes from the service behind each method.
 */
package com.miravio.jja.feature.combat.targeting;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * External entry point for combat targeting, AI selection, damage
 * attribution, and attack-eligibility decisions.
 */
public final class JjaCombatTargetingApi {
    /**
     * Private so the class is only used through its static methods and is never instantiated.
     */
    private JjaCombatTargetingApi() {
    }

    /**
     * Passes the possibly null target and the deferred action to the auto-target selection
     * service. The BooleanSupplier is handed over unevaluated, so whether and when it runs is
     * decided there, and the service's boolean is returned as is.
     */
    public static boolean resolveAutoTargetCandidate(@Nullable Entity target,
                                                     BooleanSupplier action) {
        return AttackAutoTargetSelectionContextService.resolveCandidate(target, action);
    }

    /**
     * A null target is accepted and handed on unchanged; the whole rejection decision belongs to
     * the service.
     */
    public static boolean shouldRejectActiveAutoTargetCandidate(@Nullable Entity target) {
        return AttackAutoTargetSelectionContextService.shouldRejectActiveCandidate(target);
    }

    /**
     * The damage source may be null and the amount is passed without clamping, so zero or negative
     * amounts reach the attribution service exactly as given.
     */
    public static void recordReceivedDamage(LivingEntity target,
                                            @Nullable DamageSource damageSource,
                                            double amount) {
        DamageAttributionTargetingService.recordReceivedDamage(target, damageSource, amount);
    }

    /**
     * Goes to the same service as recordReceivedDamage and clearDamageLedgerIfNonCombat; together
     * these three calls make up the damage attribution path.
     */
    public static void applyHighestDamageTarget(LevelAccessor world, Entity entity) {
        DamageAttributionTargetingService.applyHighestDamageTarget(world, entity);
    }

    public static void clearDamageLedgerIfNonCombat(Entity entity) {
        DamageAttributionTargetingService.clearIfNonCombat(entity);
    }

    /**
     * The enter, exit and query methods here all go to the same technique selection context
     * service. The facade itself neither tracks nor pairs these calls.
     */
    public static void enterTechniqueAttackTargetSelectionContext() {
        JjaAttackTargetSelectionContextService.jjaEnter();
    }

    public static void exitTechniqueAttackTargetSelectionContext() {
        JjaAttackTargetSelectionContextService.jjaExit();
    }

    public static boolean isTechniqueAttackTargetSelectionContextActive() {
        return JjaAttackTargetSelectionContextService.jjaIsActive();
    }

    /**
     * The original argument carries the value computed before this policy is consulted. The policy
     * decides what to return from it together with the world, attacker and target.
     */
    public static boolean resolveAttackNonHostile(boolean original,
                                                  LevelAccessor world,
                                                  Entity attacker,
                                                  Entity target) {
        return AttackNonHostilePolicy.resolve(original, world, attacker, target);
    }

    public static boolean canAttackByAffinity(LevelAccessor world, Entity entity, Entity target) {
        return AttackNonHostilePolicy.canAttackByAffinity(world, entity, target);
    }

    /**
     * Uses the same original-value pattern as resolveAttackNonHostile, applied to a single
     * profession marker key.
     */
    public static boolean resolveAttackNonHostileProfessionMarkerValue(boolean original, String key) {
        return AttackNonHostilePolicy.resolveProfessionMarkerValue(original, key);
    }

    /**
     * Uses the same original-value pattern, applied to one entity type tag test.
     */
    public static boolean resolveAttackNonHostileEntityTypeTagMatch(boolean original,
                                                                    TagKey<EntityType<?>> tag) {
        return AttackNonHostilePolicy.resolveEntityTypeTagMatch(original, tag);
    }

    public static boolean isAttackNonHostileReplayActive() {
        return AttackNonHostilePolicy.isAttackNonhostileReplayActive();
    }

    public static boolean isAttackNonHostilePostProcessingBypassed() {
        return AttackNonHostilePolicy.isJjaPostProcessingBypassed();
    }

    /**
     * Takes five flags the caller has already read from the target, so this check needs no world
     * or entity reference. The flags are forwarded positionally, so their order must match the
     * policy's parameters.
     */
    public static boolean isCombatTarget(boolean livingTarget,
                                         boolean removed,
                                         boolean invulnerable,
                                         boolean noAiMob,
                                         boolean domainEntity) {
        return AttackNonHostilePolicy.isCombatTarget(livingTarget, removed, invulnerable, noAiMob, domainEntity);
    }

    public static boolean allowCurrentTarget(LevelAccessor world, Entity entity, boolean original) {
        return AttackTargetSelectionRestrictionService.allowCurrentTarget(world, entity, original);
    }

    /**
     * The result may be null, so callers must check it before validating against it.
     */
    @Nullable
    public static LivingEntity resolveCurrentTargetForValidation(LevelAccessor world,
                                                                 Mob mob,
                                                                 LivingEntity target) {
        return AttackTargetSelectionRestrictionService.resolveCurrentTargetForValidation(world, mob, target);
    }

    public static boolean shouldAllowUntamedMegumiSummonPlayerTarget(LevelAccessor world,
                                                                     Entity attacker,
                                                                     Entity target) {
        return AttackTargetSelectionRestrictionService.shouldAllowUntamedMegumiSummonPlayerTarget(world, attacker, target);
    }

    public static boolean shouldRestrictCurrentTarget(LevelAccessor world, Entity attacker, Entity target) {
        return AttackTargetSelectionRestrictionService.shouldRestrictCurrentTarget(world, attacker, target);
    }

    /**
     * Returns a boxed Boolean that may be null, which gives callers three outcomes to handle
     * instead of two.
     */
    @Nullable
    public static Boolean resolvePlayerOwnedSummonAttackResult(LevelAccessor world, Entity attacker, Entity target) {
        return AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonAttackResult(world, attacker, target);
    }

    /**
     * This overload works from world, source and target entities; the next one takes an owner
     * player and a target UUID, and both of those may be null.
     */
    public static boolean hasRegisteredAttackTarget(LevelAccessor world, Entity source, Entity target) {
        return AttackTargetSelectionRestrictionService.hasRegisteredAttackTarget(world, source, target);
    }

    public static boolean hasRegisteredAttackTarget(@Nullable Player owner, @Nullable UUID targetId) {
        return AttackTargetSelectionRestrictionService.hasRegisteredAttackTarget(owner, targetId);
    }

    public static boolean hasRegisteredAttackTargetOrPlayerOwnedTarget(LevelAccessor world,
                                                                       @Nullable Player owner,
                                                                       Entity target) {
        return AttackTargetSelectionRestrictionService.hasRegisteredAttackTargetOrPlayerOwnedTarget(world, owner, target);
    }

    /**
     * Two overloads share this name but forward to different classes. This world-based one goes to
     * the restriction service; the flag-based one below goes to AttackTargetActionRules.
     */
    public static boolean shouldAllowPrayerSongWeakness(LevelAccessor world, Entity source, Entity target) {
        return AttackTargetSelectionRestrictionService.shouldAllowPrayerSongWeakness(world, source, target);
    }

    public static boolean isPlayerOrPlayerOwnedEntity(LevelAccessor world, Entity target) {
        return AttackTargetSelectionRestrictionService.isPlayerOrPlayerOwnedEntity(world, target);
    }

    public static boolean shouldRestrictTechniqueTarget(LevelAccessor world, Entity source, Entity target) {
        return AttackTargetSelectionRestrictionService.shouldRestrictTechniqueTarget(world, source, target);
    }

    public static boolean shouldBlockSummonAllyDamage(Entity source, Entity target) {
        return AttackTargetSelectionRestrictionService.shouldBlockSummonAllyDamage(source, target);
    }

    public static boolean shouldTargetOwnedSummonRctOutput(LevelAccessor world, Entity attacker, LivingEntity target) {
        return AttackTargetSelectionRestrictionService.shouldTargetOwnedSummonRctOutput(world, attacker, target);
    }

    /**
     * Returns null when the restriction service resolves no owning player for the attacker.
     */
    @Nullable
    public static Player resolvePlayerOwnedSummonOwner(LevelAccessor world, Entity attacker) {
        return AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonOwner(world, attacker);
    }

    /**
     * Passes the two precomputed flags to AttackTargetActionRules in the same order they arrive.
     */
    public static boolean shouldAllowPrayerSongWeakness(boolean playerOrPlayerOwnedTarget,
                                                        boolean registeredTarget) {
        return AttackTargetActionRules.shouldAllowPrayerSongWeakness(
                playerOrPlayerOwnedTarget,
                registeredTarget
        );
    }

    /**
     * This is a pure flag rule with no world access. All three flags are passed through
     * positionally, so swapping arguments silently changes the result.
     */
    public static boolean shouldBreakMahoragaDomain(boolean mahoragaUser,
                                                    boolean targetRegistered,
                                                    boolean targetHasActiveDomain) {
        return AttackTargetActionRules.shouldBreakMahoragaDomain(
                mahoragaUser,
                targetRegistered,
                targetHasActiveDomain
        );
    }

}
