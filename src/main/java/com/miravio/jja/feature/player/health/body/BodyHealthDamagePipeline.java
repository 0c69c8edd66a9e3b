/*
 * Turns an incoming hit into per-part body health loss for a server-side living entity, and backs
 * up the normal hurt flow by comparing part-health snapshots taken before and after it. A hit is
 * resolved to the entity and its PlayerBodyHealthState. A forced-death source or a non-finite
 * amount depletes every part at once. Any other amount is clamped, reduced by global resistance,
 * split across parts, and previewed with absorption, with guarded arms taking it first when they
 * apply. The health share then passes through the Forge living-damage hook, and the result is
 * committed, drops are queued, side effects run, the attacker is targeted, and fatal state is
 * resolved and synced. Callers either dispatch fatal results and flush drops now, or defer both to
 * an enclosing hurt call.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;
import com.miravio.jja.feature.combat.damage.JjaDamageTypes;
import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuBodyTakeoverService;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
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
     * Amounts at or below this count as zero: consumed damage, health damage, resisted amounts,
     * and the gap between two health values.
     */
    private static final double DAMAGE_EPSILON = 0.0001D;

    private BodyHealthDamagePipeline() {
    }

    /**
     * Reads only a state that already exists and is active, so this never sets one up. It returns
     * null when there is none.
     */
    @Nullable
    static CompoundTag captureExistingPartHealthSnapshot(Entity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(livingEntity);
        return state == null ? null : state.snapshot();
    }

    /**
     * Unlike captureExistingPartHealthSnapshot, this goes through ensureServerBodyHealthState, so
     * it can produce a snapshot for an entity that had no active state yet.
     */
    @Nullable
    static CompoundTag captureDamageFallbackSnapshot(Entity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        return state == null ? null : state.snapshot();
    }

    /**
     * Fallback after a hurt call. If the parts already lost damage since the snapshot was taken
     * (for example through the living-hurt-event path), nothing more is applied. Otherwise the
     * amount is applied now, but only when the hurt succeeded. The state is ensured before the
     * snapshot is null-checked. Returns true if either path consumed damage.
     */
    static boolean handlePostHurt(Entity entity, DamageSource damageSource, float amount, @Nullable CompoundTag snapshot, boolean hurtSucceeded) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null || snapshot == null) {
            return false;
        }
        // Example: snapshot parts summed 40, now 37 → 3 consumed → true, so the fallback is
        // skipped and the hit is not counted twice.
        boolean damageAlreadyConsumedDuringHurt = state.calculateDamageConsumed(snapshot) > DAMAGE_EPSILON;
        BodyHealthMutationService.DamageApplication fallbackApplication = !damageAlreadyConsumedDuringHurt && hurtSucceeded
            ? applyDamage(livingEntity, damageSource, amount, true, BodyHealthFatalService.FatalDispatchMode.APPLY_NOW)
            : BodyHealthMutationService.DamageApplication.NONE;
        return damageAlreadyConsumedDuringHurt || fallbackApplication.applied();
    }

    /**
     * Returns 0.0 when there is no active state or no snapshot. Like
     * captureExistingPartHealthSnapshot, it never sets up a state.
     */
    static double calculatePartHealthLoss(Entity entity, @Nullable CompoundTag snapshot) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(livingEntity);
        return state == null || snapshot == null ? 0.0D : state.calculateHealthLoss(snapshot);
    }

    /**
     * When body damage landed but the visible health did not move, this returns a value 0.5 lower
     * so a caller comparing old and new health still sees a change. Example: current 20, old 20.0,
     * applied → 19.5. Old 0.3 → 0.0. Current 18 or not applied → current unchanged.
     */
    static float forceChangedHealthForComparison(float currentHealth, double oldHealth, boolean bodyHealthDamageApplied) {
        if (!bodyHealthDamageApplied || Math.abs(currentHealth - oldHealth) > DAMAGE_EPSILON) {
            return currentHealth;
        }
        return (float) Math.max(0.0D, oldHealth - 0.5D);
    }

    /**
     * Player entry point: fatal results are dispatched immediately and pending part drops are
     * flushed.
     */
    static BodyHealthMutationService.DamageApplication applyExternalDamage(Player player, DamageSource damageSource, float amount) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(player);
        return applyDamage(livingEntity, damageSource, amount, true, BodyHealthFatalService.FatalDispatchMode.APPLY_NOW);
    }

    /**
     * Used from inside a hurt event, so drops are not flushed and fatal handling is left to the
     * enclosing hurt. Pending drops stay queued until something flushes them.
     */
    static BodyHealthMutationService.DamageApplication applyLivingHurtEventDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        return applyDamage(livingEntity, damageSource, amount, false, BodyHealthFatalService.FatalDispatchMode.DEFER_TO_ENCLOSING_HURT);
    }

    /**
     * Same handling as applyExternalDamage, but for any living entity.
     */
    static BodyHealthMutationService.DamageApplication applyDirectDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        return applyDamage(livingEntity, damageSource, amount, true, BodyHealthFatalService.FatalDispatchMode.APPLY_NOW);
    }

    /**
     * Every non-NONE result except a fully resisted hit goes through
     * recordVisibleHealthLossAfterDamage. NONE is returned without finalizing when there is no
     * entity or state, or when the clamped amount is about zero.
     */
    private static BodyHealthMutationService.DamageApplication applyDamage(@Nullable LivingEntity entity,
                                                                           @Nullable DamageSource damageSource,
                                                                           float amount,
                                                                           boolean flushDrops,
                                                                           BodyHealthFatalService.FatalDispatchMode fatalDispatchMode) {
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(entity);
        if (entity == null || state == null) {
            return BodyHealthMutationService.DamageApplication.NONE;
        }
        // Read before any mutation so the charge-interruption check can compare it with the value
        // after damage.
        float oldVisibleHealth = entity.m_21223_();
        // A null source is replaced with one taken from the entity itself, so later steps and side
        // effects never see null.
        DamageSource resolvedSource = damageSource == null ? entity.m_269291_().m_269264_() : damageSource;
        // A forced-death source depletes every part whatever the amount, even zero.
        if (isForcedDeathSource(resolvedSource)) {
            return recordVisibleHealthLossAfterDamage(
                entity,
                oldVisibleHealth,
                applyFatalDamage(entity, resolvedSource, state, flushDrops, fatalDispatchMode)
            );
        }
        // NaN and both infinities are also treated as fatal. Only finite amounts reach the
        // clamping below.
        if (!Float.isFinite(amount)) {
            return recordVisibleHealthLossAfterDamage(
                entity,
                oldVisibleHealth,
                applyFatalDamage(entity, resolvedSource, state, flushDrops, fatalDispatchMode)
            );
        }

        // Negative amounts clamp to 0 here and return NONE, with no finalize or sync.
        float sanitizedAmount = sanitizeDamage(amount);
        if (sanitizedAmount <= DAMAGE_EPSILON) {
            return BodyHealthMutationService.DamageApplication.NONE;
        }
        // A hit that resistance fully cancels is still reported as applied, with zero damage,
        // through consumeWithoutBodyDamage.
        float adjustedAmount = BodyHealthPartProtectionService.applyGlobalResistance(entity, resolvedSource, sanitizedAmount);
        if (adjustedAmount <= DAMAGE_EPSILON) {
            return consumeWithoutBodyDamage(entity, resolvedSource, state, fatalDispatchMode);
        }

        EnumMap<BodyPart, Float> directDamage = BodyDamageRouter.splitDirect(entity, resolvedSource, adjustedAmount);
        // The direct split is kept even when guarded arms intercept, because it is scaled down to
        // form the remainder.
        BodyHealthDamagePlan plannedDamage = previewDamage(entity, resolvedSource, state, adjustedAmount, directDamage);
        if (!plannedDamage.hasAnyDamage()) {
            return consumeWithoutBodyDamage(entity, resolvedSource, state, fatalDispatchMode);
        }

        // Only the health share is offered to the Forge hook. If the hook reduces it to nothing
        // and nothing was absorbed, the plan becomes empty.
        BodyHealthDamagePlan resolvedPlan = applyLivingDamageHook(entity, resolvedSource, plannedDamage);
        if (!resolvedPlan.hasAnyDamage()) {
            return consumeWithoutBodyDamage(entity, resolvedSource, state, fatalDispatchMode);
        }

        // Taken before the commit so only parts that newly reach zero queue drops.
        EnumSet<BodyPart> zeroPartsBeforeDamage = BodyPartDropService.captureZeroParts(state);
        PlayerBodyHealthState.DamageResult damageResult = state.applyResolvedDamagePlan(resolvedPlan);
        // Run right after the commit so the drop queue below sees non-head parts zeroed by a
        // survivable torso loss. finalizeAfterDamageMutation runs it again.
        normalizeSurvivableCoreLoss(entity, state);
        // A hit fully absorbed queues no drops.
        if (damageResult.healthDamage() > DAMAGE_EPSILON) {
            BodyPartDropService.queueNewZeroPartDrops(entity, state, zeroPartsBeforeDamage);
        }
        BodyHealthDamageSideEffects.applyAfterBodyHealthDamage(entity, resolvedSource, damageResult);
        // The attacker is taken from the source's m_7639_().
        retargetDamagedMob(entity, resolvedSource.m_7639_());
        if (state.isCoreDepleted()) {
            KenjakuBodyTakeoverService.tryMarkTakeoverReadyBodyFromBodyHealthCoreDepletion(entity, resolvedSource);
        }
        // Fatal resolution and syncing run before the drop flush, and before the fatal flag below
        // is read.
        finalizeAfterDamageMutation(entity, resolvedSource, state, fatalDispatchMode);
        if (flushDrops && damageResult.healthDamage() > DAMAGE_EPSILON) {
            BodyPartDropService.flushPendingDrops(entity);
        }
        // applied is true only when the state really consumed something. A plan that committed
        // nothing therefore reports false and does not interrupt charging.
        return recordVisibleHealthLossAfterDamage(
            entity,
            oldVisibleHealth,
            new BodyHealthMutationService.DamageApplication(
                damageResult.totalConsumed() > DAMAGE_EPSILON,
                BodyHealthFatalService.hasFatalBodyDepletion(entity, state),
                state,
                damageResult.healthDamage(),
                damageResult.absorbedDamage()
            )
        );
    }

    /**
     * With no guarded arm parts, per-part protection is applied to the direct split and previewed
     * with absorption. Overflow is allowed for every non-player, and for a player only when
     * BodyDamageRouteOverride allows it.
     */
    private static BodyHealthDamagePlan previewDamage(LivingEntity entity,
                                                      DamageSource damageSource,
                                                      PlayerBodyHealthState state,
                                                      float adjustedAmount,
                                                      EnumMap<BodyPart, Float> directDamage) {
        EnumSet<BodyPart> armParts = BodyDamageRouter.resolveGuardedArmRouteParts(entity, damageSource);
        if (armParts.isEmpty()) {
            EnumMap<BodyPart, Float> protectedDamage = BodyHealthPartProtectionService.applyPartProtection(entity, damageSource, directDamage);
            return state.previewDamageWithAbsorption(
                protectedDamage,
                !(entity instanceof Player player) || BodyDamageRouteOverride.shouldApplyOverflow(player)
            );
        }

        return previewGuardArmInterceptionDamage(
            entity,
            damageSource,
            state,
            adjustedAmount,
            directDamage,
            armParts
        );
    }

    /**
     * The arms preview the full adjusted amount first, with no overflow. Whatever they cannot take
     * scales the direct split down. Example: arm damage after protection sums to 8 and the arms
     * consume 6, so 2 is left. A direct split of {HEAD:4, TORSO:6} then scales by 0.2 to
     * {HEAD:0.8, TORSO:1.2}, and that remainder is previewed after the arm damage in sequence.
     */
    private static BodyHealthDamagePlan previewGuardArmInterceptionDamage(LivingEntity entity,
                                                                          DamageSource damageSource,
                                                                          PlayerBodyHealthState state,
                                                                          float adjustedAmount,
                                                                          EnumMap<BodyPart, Float> directDamage,
                                                                          EnumSet<BodyPart> armParts) {
        EnumMap<BodyPart, Float> armDamage = BodyDamageRouter.splitEvenly(armParts, adjustedAmount);
        EnumMap<BodyPart, Float> protectedArmDamage = BodyHealthPartProtectionService.applyPartProtection(entity, damageSource, armDamage);
        BodyHealthDamagePlan armOnlyPlan = state.previewDamageWithAbsorption(protectedArmDamage, false);
        float unconsumedArmDamage = sum(protectedArmDamage) - armOnlyPlan.totalConsumed();
        // With ignore-guard, the whole direct split lands in addition to the arm damage rather
        // than being reduced by it.
        EnumMap<BodyPart, Float> directRemainder = shouldIgnoreGuardArmReduction(entity, damageSource)
            ? directDamage
            : scaleDamage(directDamage, unconsumedArmDamage);
        EnumMap<BodyPart, Float> protectedDirectRemainder = BodyHealthPartProtectionService.applyPartProtection(entity, damageSource, directRemainder);
        return state.previewSequentialDamageWithAbsorption(protectedArmDamage, protectedDirectRemainder);
    }

    /**
     * Ignore-guard comes from any of three places: the global active flag, a flag on the source,
     * or the entity's m_21023_ check for the IGNORE_GUARD mob effect.
     */
    private static boolean shouldIgnoreGuardArmReduction(LivingEntity entity, DamageSource damageSource) {
        return JjaCombatDamageApi.isIgnoreGuardDamageActive()
            || JjaCombatDamageApi.hasIgnoreGuardFlag(damageSource)
            || entity.m_21023_(JujutsucraftModMobEffects.IGNORE_GUARD.get());
    }

    /**
     * Keeps each part's share of the total but makes the sum equal amount. Returns empty when
     * either amount or the total is about zero. Scaled entries at or below the plan epsilon are
     * dropped by putPositive.
     */
    private static EnumMap<BodyPart, Float> scaleDamage(EnumMap<BodyPart, Float> damageByPart, float amount) {
        EnumMap<BodyPart, Float> result = new EnumMap<>(BodyPart.class);
        float total = sum(damageByPart);
        if (amount <= DAMAGE_EPSILON || total <= DAMAGE_EPSILON) {
            return result;
        }
        float scale = amount / total;
        for (Map.Entry<BodyPart, Float> entry : damageByPart.entrySet()) {
            BodyHealthDamagePlan.putPositive(result, entry.getKey(), (entry.getValue() == null ? 0.0F : entry.getValue()) * scale);
        }
        return result;
    }

    /**
     * Null maps, null values and negative values count as zero.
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
     * Only applied results trigger the check. It passes the health read before damage and the
     * value read now, after every mutation and sync. A null application is returned as is.
     */
    private static BodyHealthMutationService.DamageApplication recordVisibleHealthLossAfterDamage(LivingEntity entity,
                                                                                                  float oldVisibleHealth,
                                                                                                  BodyHealthMutationService.DamageApplication application) {
        if (application != null && application.applied()) {
            JjaCombatDamageApi.interruptTechniqueChargeAfterVisibleHealthLoss(entity, oldVisibleHealth, entity.m_21223_());
        }
        return application;
    }

    /**
     * Reports the hit as handled with zero health and absorbed damage. It still finalizes, so
     * depletion left over from earlier is resolved and the state is synced. It does not trigger
     * charge interruption.
     */
    private static BodyHealthMutationService.DamageApplication consumeWithoutBodyDamage(LivingEntity entity,
                                                                                       DamageSource damageSource,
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
     * Each part's health share is scaled by the hook's ratio, and absorbed damage is left as is.
     * Example: planned 8, hook returns 4 → every part ×0.5. Absorption-only plans skip the hook
     * entirely.
     */
    private static BodyHealthDamagePlan applyLivingDamageHook(LivingEntity entity,
                                                             DamageSource damageSource,
                                                             BodyHealthDamagePlan plannedDamage) {
        float plannedHealthDamage = plannedDamage.healthDamage();
        if (plannedHealthDamage <= DAMAGE_EPSILON) {
            return plannedDamage;
        }

        float hookedHealthDamage = ForgeHooks.onLivingDamage(entity, damageSource, plannedHealthDamage);
        // A result at or below epsilon, including a negative one, clears all health damage.
        if (hookedHealthDamage <= DAMAGE_EPSILON) {
            return plannedDamage.scaleHealthDamage(0.0F);
        }
        return plannedDamage.scaleHealthDamage(hookedHealthDamage / plannedHealthDamage);
    }

    /**
     * Parts are zeroed before drops are queued, so all newly zeroed parts drop. Takeover marking
     * and fatal side effects run before finalize, and drops are flushed last. The result always
     * reports fatal, whatever hasFatalBodyDepletion would say.
     */
    private static BodyHealthMutationService.DamageApplication applyFatalDamage(LivingEntity entity,
                                                                                DamageSource damageSource,
                                                                                PlayerBodyHealthState state,
                                                                                boolean flushDrops,
                                                                                BodyHealthFatalService.FatalDispatchMode fatalDispatchMode) {
        EnumSet<BodyPart> zeroPartsBeforeDamage = BodyPartDropService.captureZeroParts(state);
        state.depleteAllParts();
        BodyPartDropService.queueNewZeroPartDrops(entity, state, zeroPartsBeforeDamage);
        KenjakuBodyTakeoverService.tryMarkTakeoverReadyBodyFromBodyHealthCoreDepletion(entity, damageSource);
        BodyHealthDamageSideEffects.applyFatalBodyHealthDamage(entity, damageSource);
        finalizeAfterDamageMutation(entity, damageSource, state, fatalDispatchMode);
        if (flushDrops) {
            BodyPartDropService.flushPendingDrops(entity);
        }
        return new BodyHealthMutationService.DamageApplication(true, true, state, 0.0F, 0.0F);
    }

    /**
     * A null source is never a forced-death source.
     */
    private static boolean isForcedDeathSource(@Nullable DamageSource damageSource) {
        return damageSource != null && damageSource.m_276093_(JjaDamageTypes.REVIVE_FORCED_DEATH);
    }

    /**
     * Normalizing again here covers the fatal and no-body-damage paths, which skip the earlier
     * call. The vanilla-side projection is synced only when fatal resolution did not run or
     * project a vanilla death. Body and player state are synced every time.
     */
    private static void finalizeAfterDamageMutation(LivingEntity entity,
                                                    @Nullable DamageSource damageSource,
                                                    PlayerBodyHealthState state,
                                                    BodyHealthFatalService.FatalDispatchMode fatalDispatchMode) {
        if (state == null) {
            return;
        }
        normalizeSurvivableCoreLoss(entity, state);
        BodyHealthFatalService.FatalResolution fatalResolution = BodyHealthFatalService.resolveFatalBodyDepletion(entity, damageSource, state, fatalDispatchMode);
        if (shouldSyncNonDeathProjection(fatalResolution)) {
            BodyHealthVanillaDataService.syncProjection(entity, state);
        }
        BodyHealthStateService.syncBodyAndPlayerState(entity, state);
    }

    /**
     * Also true for a null resolution.
     */
    private static boolean shouldSyncNonDeathProjection(BodyHealthFatalService.FatalResolution fatalResolution) {
        return fatalResolution != BodyHealthFatalService.FatalResolution.VANILLA_DEATH_APPLIED
            && fatalResolution != BodyHealthFatalService.FatalResolution.VANILLA_DEATH_PROJECTED;
    }

    /**
     * If the head is intact, the entity's profile allows torso loss, and the torso is at zero,
     * every non-head part is zeroed too. A zero head, a non-survivable profile or an uninitialized
     * state leaves the parts as they are.
     */
    private static void normalizeSurvivableCoreLoss(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        if (entity == null || state == null || !state.isInitialized()) {
            return;
        }
        if (state.isPartZero(BodyPart.HEAD) || !BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.TORSO)) {
            return;
        }
        if (state.isPartZero(BodyPart.TORSO)) {
            state.depleteNonHeadParts();
        }
    }

    /**
     * Skips self-damage, null entities, and cases where either side fails m_6084_().
     */
    private static void retargetDamagedMob(Entity damagedEntity, @Nullable Entity sourceEntity) {
        if (damagedEntity == null || sourceEntity == null || damagedEntity == sourceEntity || !damagedEntity.m_6084_() || !sourceEntity.m_6084_()) {
            return;
        }
        // When the source has a living direct owner, the owner becomes the target. A null or
        // non-living result keeps the original source.
        Entity ownerEntity = JjaJujutsucraftRuntimeApi.jjaResolveDirectOwner(damagedEntity.m_9236_(), sourceEntity);
        if (ownerEntity instanceof LivingEntity) {
            sourceEntity = ownerEntity;
        }

        // The stored target UUID is cleared right after the new target is set.
        if (damagedEntity instanceof Mob mob && sourceEntity instanceof LivingEntity livingSource) {
            mob.m_6710_(livingSource);
            JjaJujutsucraftRuntimeApi.jjaClearTargetUuid(mob);
        }
        if (damagedEntity instanceof PathfinderMob pathfinderMob && sourceEntity instanceof LivingEntity
            && pathfinderMob.f_21346_.m_148105_().stream().noneMatch(wrapped -> wrapped.m_26012_() == 1 && wrapped.m_26015_().getClass() == HurtByTargetGoal.class)) {
            // Adds a HurtByTargetGoal at priority 1 with no excluded classes, once per mob.
            pathfinderMob.f_21346_.m_25352_(1, new HurtByTargetGoal(pathfinderMob, new Class[0]));
        }
    }

    /**
     * Non-finite amounts map to 0 and negatives clamp to 0. In applyDamage, non-finite values are
     * already routed to fatal handling before this runs.
     */
    private static float sanitizeDamage(float amount) {
        return Float.isFinite(amount) ? Math.max(amount, 0.0F) : 0.0F;
    }
}
