/*
 * Routes living-entity hooks into mod services: attack admission, damage-cooldown bypass,
 * knockback suppression, passing through plant blocks, heal and absorption writes, and effect HUD
 * sync. Hurt handling is a two-call protocol. `capturePostHurtSnapshot` produces the
 * `HurtSnapshot` that `handleAfterHurt` takes as its before-state. That method compares it with
 * current visible, effective and per-part health, and reports any damage to AI, targeting,
 * charge-interruption and soul-recovery services. Several hooks return early when the entity is
 * null or `m_9236_().m_5776_()` is true.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.combat.damage.CursedSpiritDamageRules;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.combat.damage.VanillaHurtKnockbackPolicy;
import com.miravio.jja.combat.targeting.DamageAttributionTargeting;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.body.BodyHealthRecoveryService;
import com.miravio.jja.jujutsu.body.BodyHealthVanillaDataService;
import com.miravio.jja.jujutsu.body.BodyPartDropMotion;
import com.miravio.jja.jujutsu.ct.activation.TechniqueEntityStartGuard;
import com.miravio.jja.jujutsu.ct.activation.charge.TechniqueChargeInterruptionService;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiPlantPassThroughService;
import com.miravio.jja.jujutsu.ct.character.kurourushi.KurourushiCockroachDamageService;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowCollision;
import com.miravio.jja.jujutsu.ct.display.CooldownHudDurationSyncService;
import com.miravio.jja.jujutsu.ct.jjc.character.sukuna.SukunaEntityAiTechniquePolicy;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.jujutsu.revival.ReviveTargetingService;
import com.miravio.jja.jujutsu.soul.SoulRecoveryCoordinator;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandTotemService;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class LivingEntityAdapter {
    private LivingEntityAdapter() {
    }

    public static boolean isNoncollidingJjcEntity(LivingEntity entity) {
        return EntityAdapter.isNoncollidingJjcEntity(entity);
    }

    /**
     * Cooldown is bypassed if either the twinned-body echo rule applies to this source or the
     * damage execution context currently flags a bypass.
     */
    public static boolean shouldBypassDamageCooldown(Entity entity, @Nullable DamageSource source) {
        return EntityAdapter.shouldBypassTwinnedBodyEchoCooldown(entity, source)
                || DamageExecutionContext.isVanillaDamageCooldownBypassActive();
    }

    public static boolean shouldSuppressVanillaHurtKnockback(@Nullable DamageSource source) {
        return VanillaHurtKnockbackPolicy.shouldSuppress(source);
    }

    /**
     * All checks must pass. Forge refusing denies at once, and the two damage-rule services are
     * only consulted once the earlier checks have passed, because `&&` short-circuits.
     */
    public static boolean resolveLivingAttackAdmission(LivingEntity livingEntity, DamageSource source, boolean forgeAllowsAttack) {
        return forgeAllowsAttack
                && !ReviveFlowService.isWaiting(livingEntity)
                && !CursedSpiritDamageRules.blocksAttack(livingEntity, source)
                && !KurourushiCockroachDamageService.blocksAttack(livingEntity, source);
    }

    public static <T> void captureBodyHealthDataAccessor(EntityDataAccessor<T> accessor, T value) {
        BodyHealthVanillaDataService.captureHealthAccessor(accessor, value);
    }

    /**
     * Runs the shadow tick only when `m_9236_().m_5776_()` is false; a null entity is skipped.
     */
    public static void tickShadowState(LivingEntity livingEntity) {
        if (livingEntity != null && !livingEntity.m_9236_().m_5776_()) {
            MegumiShadowCollision.tickSubmergedState(livingEntity);
        }
    }

    /**
     * Uses the block state from `m_146900_()` as the feet state; a null entity gives false.
     */
    public static boolean shouldTreatHanamiPlantAsLadder(LivingEntity livingEntity) {
        return livingEntity == null
                ? false
                : shouldTreatHanamiPlantAsScaffolding(livingEntity, livingEntity.m_146900_());
    }

    public static boolean shouldTreatHanamiPlantAsScaffolding(LivingEntity livingEntity, BlockState feetState) {
        if (livingEntity == null) {
            return false;
        }
        // The pass-through check uses the entity's level and `m_20183_()` position together with
        // the supplied feet state.
        BlockPos pos = livingEntity.m_20183_();
        return HanamiPlantPassThroughService.canPassThrough(livingEntity.m_9236_(), pos, feetState, livingEntity);
    }

    public static boolean resolveCanBeSeenAsCombatEnemy(LivingEntity target, boolean original) {
        return ReviveTargetingService.resolveCanBeSeenAsCombatEnemy(target, original);
    }

    public static boolean handleBodyHealthHeal(LivingEntity livingEntity, float amount) {
        return BodyHealthRecoveryService.runGenericRecoveryExcludingZeroParts(livingEntity, amount);
    }

    public static boolean handleBodyHealthAbsorptionWrite(LivingEntity livingEntity, float value) {
        return BodyHealthVanillaDataService.handleLivingEntityAbsorptionWrite(livingEntity, value);
    }

    /**
     * `nativeOldHealth` is the `m_21223_()` value before the native heal. Example: old 12 and
     * current 15 records 3; old 12 and current 10 records 0, since the difference is clamped at
     * zero. The amount is attributed to the current direct-heal context.
     */
    public static void recordVanillaHeal(LivingEntity livingEntity, float nativeOldHealth) {
        if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
            return;
        }
        float nativeHealedAmount = Math.max(livingEntity.m_21223_() - nativeOldHealth, 0.0F);
        SoulRecoveryCoordinator.recordActualHeal(
                livingEntity,
                nativeHealedAmount,
                SoulRecoveryCoordinator.currentDirectHealContext()
        );
    }

    /**
     * Returns the shared EMPTY sentinel, which `handleAfterHurt` ignores, when the entity is null
     * or `m_5776_()` is true. Otherwise it stores `m_21223_()`, effective health and the per-part
     * snapshot.
     */
    public static HurtSnapshot capturePostHurtSnapshot(LivingEntity livingEntity) {
        if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
            return HurtSnapshot.EMPTY;
        }
        return new HurtSnapshot(
                livingEntity.m_21223_(),
                BodyHealthAccess.getEffectiveHealth(livingEntity),
                BodyHealthMutationService.captureExistingPartHealthSnapshot(livingEntity)
        );
    }

    public static void handleAfterHurt(LivingEntity livingEntity, DamageSource source, @Nullable HurtSnapshot beforeSnapshot, boolean nativeHurtSucceeded) {
        // EMPTY is recognised by identity, so only the sentinel itself is skipped, not an equal
        // record built elsewhere.
        if (livingEntity == null || livingEntity.m_9236_().m_5776_() || beforeSnapshot == null || beforeSnapshot == HurtSnapshot.EMPTY) {
            return;
        }
        double bodyHealthTotalLoss = BodyHealthMutationService.calculatePartHealthLoss(
                livingEntity,
                beforeSnapshot.bodyHealthSnapshot()
        );
        // The 0.0001 tolerance keeps float rounding in part totals from counting as a loss.
        boolean effectiveHealthLoss = bodyHealthTotalLoss > 0.0001;
        float afterVisibleHealth = livingEntity.m_21223_();
        float beforeVisibleHealth = beforeSnapshot.visibleHealth();
        float afterEffectiveHealth = BodyHealthAccess.getEffectiveHealth(livingEntity);
        float beforeEffectiveHealth = beforeSnapshot.effectiveHealth();
        // Any one of the four signals counts as a change. The negated `<=` form is also true when
        // either value is NaN, so NaN health is treated as changed.
        boolean hurtResourceChanged = nativeHurtSucceeded
                || effectiveHealthLoss
                || !(beforeVisibleHealth <= afterVisibleHealth + 0.0001F)
                || !(beforeEffectiveHealth <= afterEffectiveHealth + 0.0001F);
        if (!hurtResourceChanged) {
            return;
        }
        // The effective-health drop is preferred; part loss is the fallback when that drop is
        // negligible. Example: effective 20 to 14 reports 6. Effective unchanged but parts lost
        // 3.5 reports 3.5. Neither can still report 0 when only `nativeHurtSucceeded` was true.
        double effectiveDamageAmount = Math.max(beforeEffectiveHealth - afterEffectiveHealth, 0.0D);
        double effectiveHealthDamageAmount = effectiveDamageAmount > 0.0001
                ? effectiveDamageAmount
                : effectiveHealthLoss ? bodyHealthTotalLoss : 0.0D;
        // AI and targeting receive the same amount, while charge interruption works from the
        // visible-health pair instead.
        SukunaEntityAiTechniquePolicy.recordReceivedDamage(livingEntity, source, effectiveHealthDamageAmount);
        DamageAttributionTargeting.recordReceivedDamage(livingEntity, source, effectiveHealthDamageAmount);
        TechniqueChargeInterruptionService.cancelCurrentTechniqueChargeAfterVisibleHealthLoss(livingEntity, beforeVisibleHealth, afterVisibleHealth);
        SoulRecoveryCoordinator.recordPostHurtDamage(
                livingEntity,
                source,
                beforeEffectiveHealth,
                afterEffectiveHealth,
                effectiveHealthLoss,
                bodyHealthTotalLoss
        );
    }


    /**
     * Flushing is skipped under the same null and `m_5776_()` conditions as the snapshot.
     */
    public static void flushPendingBodyPartDropsAfterHurt(LivingEntity livingEntity) {
        if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
            return;
        }
        BodyHealthMutationService.flushPendingBodyPartDrops(livingEntity);
    }


    public static void recordBodyPartDropMotion(LivingEntity livingEntity, Vec3 beforeMotion, Vec3 afterMotion) {
        BodyPartDropMotion.record(livingEntity, beforeMotion, afterMotion);
    }

    public static boolean tryUseExtraHandTotem(LivingEntity livingEntity, @Nullable DamageSource source) {
        return TwinnedBodyExtraHandTotemService.tryUseAfterVanillaHandsFail(livingEntity, source);
    }


    public static boolean shouldSuppressDeniedTechniqueStartEffect(LivingEntity livingEntity, MobEffectInstance effectInstance) {
        return TechniqueEntityStartGuard.shouldSuppressDeniedStartEffect(livingEntity, effectInstance);
    }

    public static void syncCooldownHudDuration(LivingEntity livingEntity, MobEffectInstance effectInstance) {
        CooldownHudDurationSyncService.syncChangedEffect(livingEntity, effectInstance);
    }

    public static void clearCooldownHudDuration(LivingEntity livingEntity, MobEffectInstance effectInstance) {
        CooldownHudDurationSyncService.clearRemovedEffect(livingEntity, effectInstance);
    }

    /**
     * EMPTY is private, so only this class can produce the skip sentinel; `bodyHealthSnapshot` is
     * null only there or when the capture service returned null.
     */
    public record HurtSnapshot(float visibleHealth, float effectiveHealth, @Nullable CompoundTag bodyHealthSnapshot) {
        private static final HurtSnapshot EMPTY = new HurtSnapshot(0.0F, 0.0F, null);
    }
}
