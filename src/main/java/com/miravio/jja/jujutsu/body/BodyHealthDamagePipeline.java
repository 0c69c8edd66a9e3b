/*
 * Routes incoming damage into per-part body health for server-side living entities. Every public
 * entry point funnels into applyDamage except applyFixedPartMaxFractionDamage, which has its own
 * shorter path. applyDamage resolves the source and turns forced-death sources or non-finite
 * amounts into full depletion. Otherwise it reduces the amount by global resistance, splits it by
 * part and previews a plan (intercepting with guarded arms when present), then lets the Forge
 * living-damage hook rescale the health portion before mutating the state. Each mutation then runs
 * in a fixed order: torso normalization, drop queuing, side effects, core-depletion effects, fatal
 * resolution and sync, and finally drop flushing. Snapshots taken before a vanilla hurt let
 * handlePostHurt see whether part damage already happened, so a hit is not applied twice.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.combat.damage.GuardBypass;
import com.miravio.jja.combat.damage.JjaDamageTypes;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

final class BodyHealthDamagePipeline {
    /**
     * Tolerance for double health comparisons; differences at or below it count as no change.
     */
    private static final double DAMAGE_EPSILON = 1.0E-4D;

    private BodyHealthDamagePipeline() {
    }

    /**
     * Snapshots only an already-active state and never creates one; returns null when the entity
     * resolves to nothing or has no active state.
     */
    @Nullable
    static CompoundTag captureExistingPartHealthSnapshot(Entity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(livingEntity);
        return state == null ? null : BodyHealthStateCodec.snapshot(state);
    }

    /**
     * Unlike captureExistingPartHealthSnapshot, this goes through ensureServerBodyHealthState, so
     * a state can be created just to have a baseline for handlePostHurt.
     */
    @Nullable
    static CompoundTag captureDamageFallbackSnapshot(Entity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        return state == null ? null : BodyHealthStateCodec.snapshot(state);
    }

    /**
     * Returns true when body damage happened either inside the hurt call or through the fallback
     * here. A missing entity, state or snapshot returns false without applying anything, although
     * the state may already have been created by the ensure call above.
     */
    static boolean handlePostHurt(Entity entity, DamageSource damageSource, float amount,
                                  @Nullable CompoundTag snapshot, boolean hurtSucceeded) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null || snapshot == null) {
            return false;
        }

        // Consumption is measured as the difference between the live state and the pre-hurt
        // snapshot, so anything above DAMAGE_EPSILON means the hurt call already routed part
        // damage.
        boolean damageAlreadyConsumedDuringHurt =
                BodyHealthStateCodec.calculateDamageConsumed(state, snapshot) > DAMAGE_EPSILON;
        // Apply the damage here only if the hurt call succeeded and no part damage was consumed during it.
        BodyHealthMutationService.DamageApplication fallbackApplication =
                !damageAlreadyConsumedDuringHurt
                        && hurtSucceeded
                        ? applyDamage(livingEntity, damageSource, amount, true,
                        BodyHealthFatalService.FatalDispatchMode.APPLY_NOW)
                        : BodyHealthMutationService.DamageApplication.NONE;
        // A failed hurt with no consumption during it returns false and leaves body health
        // untouched.
        return damageAlreadyConsumedDuringHurt || fallbackApplication.applied();
    }

    /**
     * Loss is measured against the snapshot only for an already-active state; a missing state or a
     * null snapshot gives 0.
     */
    static double calculatePartHealthLoss(Entity entity, @Nullable CompoundTag snapshot) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(livingEntity);
        return state == null || snapshot == null
                ? 0.0D
                : BodyHealthStateCodec.calculateHealthLoss(state, snapshot);
    }

    /**
     * When body damage was applied but the current health still equals oldHealth within
     * DAMAGE_EPSILON, this reports a value half a point lower so comparing callers see a change.
     * Example: old 20.0, current 20.0, applied gives 19.5; old 0.3 clamps to 0.0. Current 18.0
     * against old 20.0 is returned unchanged.
     */
    static float forceChangedHealthForComparison(float currentHealth, double oldHealth,
                                                 boolean bodyHealthDamageApplied) {
        if (!bodyHealthDamageApplied || Math.abs(currentHealth - oldHealth) > DAMAGE_EPSILON) {
            return currentHealth;
        }
        return (float) Math.max(0.0D, oldHealth - 0.5D);
    }

    /**
     * Player entry point that flushes queued drops and dispatches fatal resolution immediately.
     */
    static BodyHealthMutationService.DamageApplication applyExternalDamage(Player player, DamageSource damageSource,
                                                                           float amount) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(player);
        return applyDamage(livingEntity, damageSource, amount, true,
                BodyHealthFatalService.FatalDispatchMode.APPLY_NOW);
    }

    /**
     * Passes flushDrops as false, so drops queued by this hit stay pending in BodyPartDropService
     * rather than being flushed here.
     */
    static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(LivingEntity entity,
                                                                                  DamageSource damageSource, float amount) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        // Body HP may change here, but vanilla death is deferred to the enclosing LivingEntity#hurt call.
        return applyDamage(livingEntity, damageSource, amount, false,
                BodyHealthFatalService.FatalDispatchMode.DEFER_TO_ENCLOSING_HURT);
    }

    /**
     * Same immediate fatal dispatch and drop flush as applyExternalDamage, but for any living
     * entity.
     */
    static BodyHealthMutationService.DamageApplication applyDirectDamage(LivingEntity entity, DamageSource damageSource,
                                                                         float amount) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        return applyDamage(livingEntity, damageSource, amount, true,
                BodyHealthFatalService.FatalDispatchMode.APPLY_NOW);
    }

    /**
     * Deals a fraction of one part's maximum health straight to that part. It skips global
     * resistance, part protection, guard-arm interception, the Forge living-damage hook and mob
     * retargeting. Returns true whenever anything was consumed, absorption included. A non-finite
     * or non-positive fraction returns false before any mutation.
     */
    static boolean applyFixedPartMaxFractionDamage(@Nullable LivingEntity entity,
                                                   @Nullable DamageSource damageSource,
                                                   @Nullable BodyPart part,
                                                   float fraction) {
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(entity);
        if (entity == null || state == null || !Float.isFinite(fraction) || fraction <= 0.0F) {
            return false;
        }
        // A null part, or one the state reports as inactive, falls back to TORSO, and the maximum
        // health below is read from the resolved part.
        BodyPart resolvedPart = part == null ? BodyPart.TORSO : part;
        if (!state.isPartActive(resolvedPart)) {
            resolvedPart = BodyPart.TORSO;
        }
        // Example: a resolved part with maximum 40 and fraction 0.25 gives 10 damage; a result at
        // or below 1.0E-4 returns false untouched.
        float amount = state.getMaxHealth(resolvedPart) * fraction;
        if (!Float.isFinite(amount) || amount <= 1.0E-4F) {
            return false;
        }
        // A null source is replaced by one obtained from the entity, so drops and effects below
        // always receive a source.
        DamageSource resolvedSource = damageSource == null ? entity.m_269291_().m_269425_() : damageSource;
        // Zero parts are captured before mutation so queueNewZeroPartDrops only queues parts that
        // reach zero on this hit.
        EnumSet<BodyPart> zeroPartsBeforeDamage = BodyPartDropService.captureZeroParts(state);
        BodyHealthDamageResult result = BodyHealthStateMutations.applyDamageWithAbsorption(state,
                BodyDamageRouteOverride.splitPartDamage(resolvedPart, amount), false);
        BodyHealthStructuralRules.normalizeSurvivableTorsoLoss(entity, state);
        if (result.healthDamage() > 1.0E-4F) {
            BodyPartDropService.queueNewZeroPartDrops(entity, state, zeroPartsBeforeDamage, resolvedSource);
        }
        BodyHealthDamageSideEffects.applyAfterBodyHealthDamage(entity, resolvedSource, result);
        if (state.isCoreDepleted()) {
            BodyDamageEffects.onCoreDepleted(entity, resolvedSource);
        }
        // Fatal resolution and sync must run before the flush below, so drops are released only
        // after the state is settled.
        finalizeAfterDamageMutation(entity, resolvedSource, state,
                BodyHealthFatalService.FatalDispatchMode.APPLY_NOW);
        // Absorbed-only hits queue no drops, so flushing is skipped unless real health was lost.
        if (result.healthDamage() > 1.0E-4F) {
            BodyPartDropService.flushPendingDrops(entity);
        }
        return result.totalConsumed() > 1.0E-4F;
    }

    private static BodyHealthMutationService.DamageApplication applyDamage(@Nullable LivingEntity entity,
                                                                           @Nullable DamageSource damageSource,
                                                                           float amount,
                                                                           boolean flushDrops,
                                                                           BodyHealthFatalService.FatalDispatchMode fatalDispatchMode) {
        // A null entity, or no state for it, returns NONE before anything is read or mutated.
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(entity);
        if (entity == null || state == null) {
            return BodyHealthMutationService.DamageApplication.NONE;
        }
        // Read before any mutation so recordVisibleHealthLossAfterDamage can compare it with the
        // value afterwards.
        float oldVisibleHealth = entity.m_21223_();

        DamageSource resolvedSource = damageSource == null ? entity.m_269291_().m_269264_() : damageSource;
        // Forced-death sources ignore the amount entirely and deplete every part through
        // applyFatalDamage.
        if (isForcedDeathSource(resolvedSource)) {
            return recordVisibleHealthLossAfterDamage(entity, oldVisibleHealth, applyFatalDamage(entity, resolvedSource, state,
                    flushDrops, fatalDispatchMode));
        }

        // NaN and both infinities are also treated as fatal here, before sanitizing, so a negative
        // infinity kills just like a positive one.
        if (!Float.isFinite(amount)) {
            return recordVisibleHealthLossAfterDamage(entity, oldVisibleHealth, applyFatalDamage(entity, resolvedSource, state,
                    flushDrops, fatalDispatchMode));
        }

        // Negative amounts clamp to zero and return NONE. Example: amount -3 becomes 0, so callers
        // see applied as false.
        float sanitizedAmount = sanitizeDamage(amount);
        if (sanitizedAmount <= 1.0E-4F) {
            return BodyHealthMutationService.DamageApplication.NONE;
        }

        // A hit that resistance reduces to nothing still counts as consumed.
        // consumeWithoutBodyDamage reports applied as true and runs fatal resolution and sync, but
        // changes no part.
        float adjustedAmount = BodyHealthPartProtectionService.applyGlobalResistance(entity, resolvedSource, sanitizedAmount);
        if (adjustedAmount <= 1.0E-4F) {
            return consumeWithoutBodyDamage(entity, resolvedSource, state, fatalDispatchMode);
        }

        EnumMap<BodyPart, Float> directDamage = BodyDamageRouter.splitDirect(entity, resolvedSource, adjustedAmount);
        // previewDamage may replace this direct split with guard-arm interception, so directDamage
        // is only the fallback routing.
        BodyHealthDamagePlan plannedDamage = previewDamage(entity, resolvedSource, state, adjustedAmount, directDamage);
        if (!plannedDamage.hasAnyDamage()) {
            return consumeWithoutBodyDamage(entity, resolvedSource, state, fatalDispatchMode);
        }
        // The hook can rescale or zero only the health portion; absorbed damage is kept, so an
        // absorption-only plan still proceeds past the next check.
        BodyHealthDamagePlan resolvedPlan = applyLivingDamageAdapter(entity, resolvedSource, plannedDamage);
        if (!resolvedPlan.hasAnyDamage()) {
            return consumeWithoutBodyDamage(entity, resolvedSource, state, fatalDispatchMode);
        }
        EnumSet<BodyPart> zeroPartsBeforeDamage = BodyPartDropService.captureZeroParts(state);
        BodyHealthDamageResult damageResult = BodyHealthStateMutations.applyResolvedDamagePlan(state, resolvedPlan);
        BodyHealthStructuralRules.normalizeSurvivableTorsoLoss(entity, state);
        if (damageResult.healthDamage() > 1.0E-4F) {
            BodyPartDropService.queueNewZeroPartDrops(entity, state, zeroPartsBeforeDamage, resolvedSource);
        }
        BodyHealthDamageSideEffects.applyAfterBodyHealthDamage(entity, resolvedSource, damageResult);
        // Retargeting happens only on this non-fatal path; the fatal and fully resisted branches
        // never reach it.
        retargetDamagedMob(entity, resolvedSource.m_7639_());
        if (state.isCoreDepleted()) {
            BodyDamageEffects.onCoreDepleted(entity, resolvedSource);
        }

        finalizeAfterDamageMutation(entity, resolvedSource, state, fatalDispatchMode);
        if (flushDrops && damageResult.healthDamage() > 1.0E-4F) {
            BodyPartDropService.flushPendingDrops(entity);
        }
        // The fatal flag is read after finalizeAfterDamageMutation, so it reflects torso
        // normalization and fatal resolution done there.
        return recordVisibleHealthLossAfterDamage(entity, oldVisibleHealth, new BodyHealthMutationService.DamageApplication(
                damageResult.totalConsumed() > 1.0E-4F,
                BodyHealthFatalService.hasFatalBodyDepletion(entity, state),
                state,
                damageResult.healthDamage(),
                damageResult.absorbedDamage()
        ));
    }

    /**
     * With guarded arm route parts present, interception takes over entirely. Otherwise part
     * protection is applied to the direct split and the plan is previewed with absorption.
     */
    private static BodyHealthDamagePlan previewDamage(LivingEntity entity, DamageSource damageSource,
                                                      PlayerBodyHealthState state, float adjustedAmount,
                                                      EnumMap<BodyPart, Float> directDamage) {
        EnumSet<BodyPart> armParts = BodyDamageRouter.resolveGuardedArmRouteParts(entity, damageSource);
        if (!armParts.isEmpty()) {
            return previewGuardArmInterceptionDamage(entity, damageSource, state, adjustedAmount, directDamage, armParts);
        }
        EnumMap<BodyPart, Float> protectedDamage = BodyHealthPartProtectionService.applyPartProtection(entity, damageSource, directDamage);
        boolean effectPoisonDamage = DamageExecutionContext.isEffectPoisonDamageActive();
        // Overflow is off while effect poison damage is active. Otherwise it is always on for
        // non-players and on for players only when shouldApplyOverflow allows it. The last
        // argument is 0.001 only while nonlethal effect poison damage is active.
        return BodyHealthStateMutations.previewDamageWithAbsorption(state, protectedDamage,
                !effectPoisonDamage && (!(entity instanceof Player player) || BodyDamageRouteOverride.shouldApplyOverflow(player)),
                DamageExecutionContext.isNonlethalEffectPoisonDamageActive()
                        ? 0.001F
                        : 0.0F);
    }

    /**
     * The whole amount first goes to the arms, split evenly, protected and previewed without
     * overflow. Whatever they cannot consume is spread over the direct split in its original
     * proportions. Example: 10 across two arms is 5 each; if they consume 6, 4 remains, and a
     * direct split of {TORSO 8, HEAD 2} scales by 0.4 to {TORSO 3.2, HEAD 0.8}.
     */
    private static BodyHealthDamagePlan previewGuardArmInterceptionDamage(LivingEntity entity, DamageSource damageSource,
                                                                          PlayerBodyHealthState state,
                                                                          float adjustedAmount,
                                                                          EnumMap<BodyPart, Float> directDamage,
                                                                          EnumSet<BodyPart> armParts) {
        EnumMap<BodyPart, Float> armDamage = BodyDamageRouter.splitEvenly(armParts, adjustedAmount);
        EnumMap<BodyPart, Float> protectedArmDamage = BodyHealthPartProtectionService.applyPartProtection(entity, damageSource, armDamage);
        BodyHealthDamagePlan armOnlyPlan = BodyHealthStateMutations.previewDamageWithAbsorption(state, protectedArmDamage, false);
        // Uses the protected arm total, so damage removed by arm protection is not passed on.
        // Example: 10 protected to 8 with 6 consumed leaves 2.
        float unconsumedArmDamage = sum(protectedArmDamage) - armOnlyPlan.totalConsumed();
        // When guard reduction is ignored, the arms still take their share and the whole unscaled
        // direct split is added on top.
        EnumMap<BodyPart, Float> directRemainder = shouldIgnoreGuardArmReduction(entity, damageSource)
                ? directDamage
                : scaleDamage(directDamage, unconsumedArmDamage);
        EnumMap<BodyPart, Float> protectedDirectRemainder = BodyHealthPartProtectionService.applyPartProtection(entity,
                damageSource, directRemainder);
        // The arm damage is previewed first and the remainder second, on the same state.
        return BodyHealthStateMutations.previewSequentialDamageWithAbsorption(state, protectedArmDamage,
                protectedDirectRemainder);
    }

    /**
     * Any one of the execution-context flag, a GuardBypass marker on the source or the
     * IGNORE_GUARD effect is enough.
     */
    private static boolean shouldIgnoreGuardArmReduction(LivingEntity entity, DamageSource damageSource) {
        return DamageExecutionContext.isIgnoreGuardDamageActive()
                || GuardBypass.isPresent(damageSource)
                || entity.m_21023_(JjcEffects.get(JjcEffect.IGNORE_GUARD));
    }

    /**
     * Rescales the map so its total equals amount while keeping proportions. If either amount or
     * the current total is at or below 1.0E-4 the result is empty, and scaled entries at or below
     * EPSILON are dropped by putPositive.
     */
    private static EnumMap<BodyPart, Float> scaleDamage(EnumMap<BodyPart, Float> damageByPart, float amount) {
        EnumMap<BodyPart, Float> result = new EnumMap<>(BodyPart.class);
        float total = sum(damageByPart);
        if (amount <= 1.0E-4F || total <= 1.0E-4F) {
            return result;
        }
        float scale = amount / total;
        for (Map.Entry<BodyPart, Float> entry : damageByPart.entrySet()) {
            BodyHealthDamagePlan.putPositive(result, entry.getKey(),
                    (entry.getValue() == null ? 0.0F : entry.getValue()) * scale);
        }
        return result;
    }

    /**
     * Null and negative entries count as zero, so a partly invalid map still sums safely.
     */
    private static float sum(Map<BodyPart, Float> damageByPart) {
        if (damageByPart == null || damageByPart.isEmpty()) {
            return 0.0F;
        }
        float total = 0.0F;
        for (Float amount : damageByPart.values()) {
            total += amount == null ? 0.0F : Math.max(amount, 0.0F);
        }
        return total;
    }

    /**
     * Fires the visible-health callback only for applied results, comparing the pre-damage value
     * with the value read now. A null application is passed through unchanged.
     */
    private static BodyHealthMutationService.DamageApplication recordVisibleHealthLossAfterDamage(LivingEntity entity,
                                                                                                 float oldVisibleHealth,
                                                                                                 BodyHealthMutationService.DamageApplication application) {
        if (application != null && application.applied()) {
            BodyDamageEffects.onVisibleHealthChanged(entity, oldVisibleHealth, entity.m_21223_());
        }
        return application;
    }

    /**
     * Runs the full finalize step so fatal checks and sync still happen. It then reports the hit
     * as applied with zero health and zero absorbed damage.
     */
    private static BodyHealthMutationService.DamageApplication consumeWithoutBodyDamage(LivingEntity entity, DamageSource damageSource,
                                                                                        PlayerBodyHealthState state,
                                                                                        BodyHealthFatalService.FatalDispatchMode fatalDispatchMode) {
        finalizeAfterDamageMutation(entity, damageSource, state, fatalDispatchMode);
        return new BodyHealthMutationService.DamageApplication(
                true,
                BodyHealthFatalService.hasFatalBodyDepletion(entity, state),
                state,
                0.0F,
                0.0F
        );
    }

    /**
     * The planned health total goes through Forge's LivingDamageEvent, and the returned ratio
     * scales every part. Example: planned 8 as {TORSO 6, ARM 2}; a hook result of 6 gives scale
     * 0.75, so {TORSO 4.5, ARM 1.5}. A larger result scales parts up, and zero or cancellation
     * clears health damage.
     */
    private static BodyHealthDamagePlan applyLivingDamageAdapter(LivingEntity entity, DamageSource damageSource,
                                                                  BodyHealthDamagePlan plannedDamage) {
        float plannedHealthDamage = plannedDamage.healthDamage();
        if (plannedHealthDamage <= 1.0E-4F) {
            return plannedDamage;
        }
        float hookedHealthDamage = ForgeHooks.onLivingDamage(entity, damageSource, plannedHealthDamage);
        if (hookedHealthDamage <= 1.0E-4F) {
            return plannedDamage.scaleHealthDamage(0.0F);
        }
        return plannedDamage.scaleHealthDamage(hookedHealthDamage / plannedHealthDamage);
    }

    /**
     * Depletes every part, queues drops for parts newly at zero and always fires core-depleted and
     * fatal side effects before finalizing. Amounts are reported as zero because depletion is not
     * measured.
     */
    private static BodyHealthMutationService.DamageApplication applyFatalDamage(LivingEntity entity,
                                                                                DamageSource damageSource,
                                                                                PlayerBodyHealthState state, boolean flushDrops,
                                                                                BodyHealthFatalService.FatalDispatchMode fatalDispatchMode) {
        EnumSet<BodyPart> zeroPartsBeforeDamage = BodyPartDropService.captureZeroParts(state);
        BodyHealthStateMutations.depleteAllParts(state);
        BodyPartDropService.queueNewZeroPartDrops(entity, state, zeroPartsBeforeDamage, damageSource);
        BodyDamageEffects.onCoreDepleted(entity, damageSource);
        BodyHealthDamageSideEffects.applyFatalBodyHealthDamage(entity, damageSource);
        finalizeAfterDamageMutation(entity, damageSource, state, fatalDispatchMode);
        if (flushDrops) {
            BodyPartDropService.flushPendingDrops(entity);
        }
        return new BodyHealthMutationService.DamageApplication(true, true, state, 0.0F, 0.0F);
    }

    private static boolean isForcedDeathSource(@Nullable DamageSource damageSource) {
        return damageSource != null && damageSource.m_276093_(JjaDamageTypes.REVIVE_FORCED_DEATH);
    }

    /**
     * Order matters: torso normalization comes before fatal resolution, and projection sync is
     * skipped for death outcomes, while body and player state are always synced last. A null state
     * makes this a no-op.
     */
    private static void finalizeAfterDamageMutation(LivingEntity entity, @Nullable DamageSource damageSource,
                                                    PlayerBodyHealthState state,
                                                    BodyHealthFatalService.FatalDispatchMode fatalDispatchMode) {
        if (state == null) {
            return;
        }
        BodyHealthStructuralRules.normalizeSurvivableTorsoLoss(entity, state);
        BodyHealthFatalService.FatalResolution fatalResolution = BodyHealthFatalService.resolveFatalBodyDepletion(entity, damageSource, state,
                fatalDispatchMode);
        if (shouldSyncNonDeathProjection(fatalResolution)) {
            BodyHealthVanillaDataService.syncProjection(entity, state);
        }
        BodyHealthStateService.syncBodyAndPlayerState(entity, state);
    }

    /**
     * Only the three death-related resolutions suppress projection sync; every other resolution
     * syncs it.
     */
    private static boolean shouldSyncNonDeathProjection(BodyHealthFatalService.FatalResolution fatalResolution) {
        return fatalResolution != BodyHealthFatalService.FatalResolution.VANILLA_DEATH_APPLIED
                && fatalResolution != BodyHealthFatalService.FatalResolution.VANILLA_DEATH_PROJECTED
                && fatalResolution != BodyHealthFatalService.FatalResolution.DEATH_SUSPENDED;
    }

    /**
     * Skips when either entity is null, they are the same entity, or either fails m_6084_. A
     * living direct owner of the source replaces it as the target, and for a Mob the target is set
     * before JjcEntityRelations.clearTarget runs on it.
     */
    private static void retargetDamagedMob(Entity damagedEntity, @Nullable Entity sourceEntity) {
        if (damagedEntity == null || sourceEntity == null || damagedEntity == sourceEntity
                || !damagedEntity.m_6084_() || !sourceEntity.m_6084_()) {
            return;
        }
        Entity ownerEntity = JjcEntityRelations.directOwner(damagedEntity.m_9236_(), sourceEntity);
        if (ownerEntity instanceof LivingEntity) {
            sourceEntity = ownerEntity;
        }
        if (damagedEntity instanceof Mob mob && sourceEntity instanceof LivingEntity livingSource) {
            mob.m_6710_(livingSource);
            JjcEntityRelations.clearTarget(mob);
        }
        // The check matches priority 1 and the exact HurtByTargetGoal class only, so a subclass or
        // another priority does not stop this goal being added.
        if (damagedEntity instanceof PathfinderMob pathfinderMob && sourceEntity instanceof LivingEntity
                && pathfinderMob.f_21346_.m_148105_().stream().noneMatch(wrapped -> wrapped.m_26012_() == 1 && wrapped.m_26015_().getClass() == HurtByTargetGoal.class)) {
            // HurtByTargetGoal targets the mob's last attacker when it starts; it is added once per mob.
            pathfinderMob.f_21346_.m_25352_(1, new HurtByTargetGoal(pathfinderMob));
        }
    }

    /**
     * NaN and infinities become zero, and so do negative amounts.
     */
    private static float sanitizeDamage(float amount) {
        return Float.isFinite(amount) ? Math.max(amount, 0.0F) : 0.0F;
    }
}
