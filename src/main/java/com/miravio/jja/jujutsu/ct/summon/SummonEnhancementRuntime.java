/*
 * Gives summoned entities a stronger f_19600_ amplifier than their normal one, scaled by the
 * summoner's own boost. It does this by arming a per-owner pending activation when a summon skill
 * starts, then using it up as matching summons appear. Players arm it in onTechniqueStarted from
 * their selection preview, while non-player casters arm it through the prepare methods, and both
 * write one static map keyed by owner UUID. Spawn hooks call tryApplyPending or the Dagon and
 * Garuda helpers, which all go through applyPending to check the entry, compute the boost, tag the
 * summon's persistent data and count the entry down. Stored Geto cursed spirits are rolled back
 * and refunded through onGetoCursedSpiritStored.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public final class SummonEnhancementRuntime {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Holds at most one pending activation per owner UUID, so a new put replaces whatever that
     * owner had armed. Entries are removed when a counted activation runs out, when a streamed
     * skill is no longer current, or by the clear methods.
     */
    private static final Map<UUID, PendingActivation> PENDING_ACTIVATIONS = new ConcurrentHashMap<>();
    
    private SummonEnhancementRuntime() {
    }
    
    // Player summon enhancements store a pending trigger only when the skill
    // that just started matches the skill of the current selection preview.
    public static void onTechniqueStarted(Entity player) {
        if (player instanceof ServerPlayer serverPlayer) {
            UUID playerId = serverPlayer.m_20148_();
            // Any earlier entry is dropped first, so a started technique that does not match the
            // preview still leaves the player with nothing armed.
            PENDING_ACTIVATIONS.remove(playerId);
            JjcPlayerState state = JjcPlayerStates.find(serverPlayer);
            // An untamed selection from MegumiSummonBranchResolver gets no enhancement at all and
            // also loses its preview.
            if (state != null && MegumiSummonBranchResolver.isUntamedSelection(
                serverPlayer,
                JjcPlayerStates.activeTechniqueId(serverPlayer),
                (int)Math.round(state.PlayerSelectCurseTechnique),
                state.PlayerSelectCurseTechniqueName)) {
                SummonEnhancementSelectionService.clearPreview(serverPlayer);
                return;
            }
            SummonEnhancementSelectionService.Preview preview =
                SummonEnhancementSelectionService.resolvePreviewForCurrentSelection(serverPlayer);
            if (preview == null) {
                return;
            }
            int startedSkillId = JjcTechniqueState.currentSkillId(serverPlayer);
            // The preview is armed only if the skill that actually started is the previewed one.
            if (startedSkillId != preview.skillId()) {
                return;
            }
            PENDING_ACTIVATIONS.put(
                playerId,
                createPendingActivation(
                    preview.skillId(),
                    preview.expectedEntityTypes(),
                    preview.targetScope(),
                    preview.activationPolicy(),
                    preview.expectedCount()));
        }
    }
    
    // Non-player summon casters use their current technique runtime as the
    // source of truth, but without creating accepted-player preview state.
    public static void prepareNonPlayerEnhancementForCurrentSkill(Entity owner) {
        prepareNonPlayerEnhancementForSkill(owner, JjcTechniqueState.currentSkillId(owner));
    }
    
    public static void prepareNonPlayerEnhancementForSkill(Entity owner, int skillId) {
        prepareNonPlayerEnhancementForSkill(owner, skillId, 1);
    }

    /**
     * For players this only resizes an entry that onTechniqueStarted already armed for the same
     * skill and never creates one. For other entities it arms a fresh entry sized to at least
     * expectedCount. A null owner, a non-positive skill id or a non-positive count is ignored.
     */
    public static void prepareEnhancementForSkill(Entity owner, int skillId, int expectedCount) {
        if (owner == null || skillId <= 0 || expectedCount <= 0) {
            return;
        }

        if (owner instanceof ServerPlayer) {
            resizePendingActivation(owner, skillId, expectedCount);
            return;
        }

        prepareNonPlayerEnhancementForSkill(owner, skillId, expectedCount);
    }

    private static void prepareNonPlayerEnhancementForSkill(Entity owner, int skillId, int expectedCount) {
        // Only living non-player entities qualify, and nothing is armed when m_5776_ on the
        // owner's level is true.
        if (!(owner instanceof LivingEntity) || owner instanceof Player || owner.m_9236_().m_5776_() || skillId <= 0) {
            return;
        }
        
        SummonEnhancementPolicyCatalog.ResolvedSummon resolved =
            SummonEnhancementPolicyCatalog.resolveForNonPlayerSkill(owner, skillId);
        if (!isResolvedSummonValid(resolved)) {
            return;
        }
        // The count is the larger of the caller's and the catalog's, so a caller count of 1 with a
        // catalog count of 3 arms three summons.
        PENDING_ACTIVATIONS.put(
            owner.m_20148_(),
            createPendingActivation(
                resolved.skillId(),
                resolved.expectedEntityTypes(),
                resolved.targetScope(),
                resolved.activationPolicy(),
                Math.max(expectedCount, resolved.expectedCount())));
    }
    
    /**
     * Finds the owner from the summon's stored owner UUID. A summon with no parsable owner, or
     * whose owner cannot be resolved in the summon's level, is left untouched.
     */
    public static void tryApplyPending(Entity summon) {
        if (!(summon instanceof LivingEntity livingSummon) || summon.m_9236_().m_5776_()) {
            return;
        }
    
        UUID ownerId = parseOwnerId(summon);
        if (ownerId == null) {
            return;
        }
    
        Entity owner = JjcEntityRelations.resolve(summon.m_9236_(), ownerId.toString());
        if (owner == null) {
            return;
        }
    
        applyPending(ownerId, owner, livingSummon, OptionalInt.empty(), true);
    }
    
    public static void tryApplyPending(Entity owner, Entity summon) {
        if (owner == null || summon == null || !(summon instanceof LivingEntity livingSummon) || summon.m_9236_().m_5776_()) {
            return;
        }
        applyPending(owner.m_20148_(), owner, livingSummon, OptionalInt.empty(), true);
    }
    
    /**
     * Same as tryApplyPending(owner, summon), so the f_19600_ effect is applied when an armed
     * activation matches.
     */
    public static void applyInitialSummonEnhancement(Entity owner, Entity summon) {
        tryApplyPending(owner, summon);
    }

    /**
     * Undoes an enhancement on a marked summon. The f_19600_ effect is swapped back to the
     * snapshot taken before enhancing, then all three enhancement keys are cleared so the summon
     * counts as unenhanced again.
     */
    private static void restoreStoredGetoEnhancement(Entity summon) {
        if (summon == null || !hasEnhancementMarker(summon)) {
            return;
        }

        CompoundTag data = summon.getPersistentData();
        if (summon instanceof LivingEntity livingSummon
            && EntityPersistentData.contains(data, SummonEntityData.ENHANCEMENT_STRENGTH_SNAPSHOT)) {
            restoreStrengthSnapshot(livingSummon, EntityPersistentData.get(data, SummonEntityData.ENHANCEMENT_STRENGTH_SNAPSHOT));
        }

        clearEnhancementMetadata(data);
    }

    public static void onGetoCursedSpiritStored(Entity owner, Entity summon) {
        if (owner == null || summon == null || !hasEnhancementMarker(summon)) {
            return;
        }

        // The refund is read before the restore because restoreStoredGetoEnhancement clears the
        // key it is stored under.
        double refundPower = EntityPersistentData.get(summon, SummonEntityData.ENHANCEMENT_REFUND_POWER);
        restoreStoredGetoEnhancement(summon);
        if (refundPower <= 0.0D) {
            return;
        }

        // Only a positive refund reaches recoverPower; non-Geto activations store 0 and return
        // above.
        SummonEnergyAccess.recoverPower(owner, refundPower);
    }
    
    /**
     * The activation id key alone marks a summon as enhanced, and it is written even when no
     * effect snapshot or refund is stored.
     */
    public static boolean hasEnhancementMarker(@Nullable Entity summon) {
        return summon != null && EntityPersistentData.contains(summon, SummonEntityData.ENHANCEMENT_ACTIVATION_ID);
    }

    /**
     * Reports the amplifier the summon had before enhancement. It returns currentAmplifier when no
     * snapshot exists, 0 when the snapshot is empty because no effect was present, and otherwise
     * the snapshot's m_19564_ value clamped to at least 0.
     */
    public static int resolveOriginalStrengthAmplifier(@Nullable Entity summon, int currentAmplifier) {
        if (summon == null) {
            return currentAmplifier;
        }
        CompoundTag data = summon.getPersistentData();
        if (!EntityPersistentData.contains(data, SummonEntityData.ENHANCEMENT_STRENGTH_SNAPSHOT)) {
            return currentAmplifier;
        }

        CompoundTag snapshot = EntityPersistentData.get(data, SummonEntityData.ENHANCEMENT_STRENGTH_SNAPSHOT);
        MobEffectInstance original = snapshot.m_128425_("Id", 99)
            ? MobEffectInstance.m_19560_(snapshot)
            : null;
        return original == null ? 0 : Math.max(original.m_19564_(), 0);
    }

    /**
     * The three Dagon wrappers differ only in the coefficients they pass on. The pending
     * enhancement is applied only when DagonSummonInitializer.initialize returns true.
     */
    public static void initializeDagonSmallFishSummon(Entity owner, Entity summon) {
        initializeDagonSummon(owner, summon, 0.2D, 3, 0.5D);
    }
    
    public static void initializeDagonFishSummon(Entity owner, Entity summon) {
        initializeDagonSummon(owner, summon, 0.5D, 3, 0.5D);
    }
    
    public static void initializeDagonBathynomusSummon(Entity owner, Entity summon) {
        initializeDagonSummon(owner, summon, 0.375D, 6, 0.5D);
    }
    
    /**
     * Falls back to original whenever the scaling result is NaN or infinite.
     */
    public static double resolveGarudaStrengthRoot(Entity owner, double original) {
        double viaStrengthScaling = SummonStrengthScaling.resolveStrengthRoot(owner, 0.5D);
        return Double.isFinite(viaStrengthScaling)
            ? viaStrengthScaling
            : original;
    }

    /**
     * Computes the enhanced amplifier without applying any effect, using originalAmplifier clamped
     * to at least 0 as the base boost. Garuda ball entities, summons without a resolvable owner,
     * and any call after the marker is written return originalAmplifier unchanged. For example, an
     * original of 1 with an owner boost of 5 returns 3.
     */
    public static int resolveGarudaDamageBoostAmplifier(Entity garuda, int originalAmplifier) {
        if (!(garuda instanceof LivingEntity livingGaruda)) {
            return originalAmplifier;
        }
        if (JjcEntityKinds.is(garuda, JjcEntityKind.GarudaBallEntity) || garuda.m_9236_().m_5776_()) {
            return originalAmplifier;
        }
        UUID ownerId = parseOwnerId(garuda);
        if (ownerId == null) {
            return originalAmplifier;
        }
        Entity owner = JjcEntityRelations.resolve(garuda.m_9236_(), ownerId.toString());
        if (owner == null) {
            return originalAmplifier;
        }
        OptionalInt enhanced = applyPending(ownerId, owner, livingGaruda, OptionalInt.of(Math.max(originalAmplifier, 0)), false);
        return enhanced.orElse(originalAmplifier);
    }
    
    /**
     * Drops both the selection preview and any armed activation, while clearPending below removes
     * only the activation.
     */
    public static void clearRuntimeState(Entity player) {
        if (player != null) {
            UUID playerId = player.m_20148_();
            SummonEnhancementSelectionService.clearPreview(player);
            PENDING_ACTIVATIONS.remove(playerId);
        }
    }
    
    static void clearPending(Entity player) {
        if (player != null) {
            PENDING_ACTIVATIONS.remove(player.m_20148_());
        }
    }

    /**
     * Only a COUNTED entry for the same skill is resized. Its activation id is kept, so summons
     * already marked stay in the same activation, and the count is replaced rather than added to.
     */
    private static void resizePendingActivation(Entity owner, int skillId, int expectedCount) {
        PendingActivation existing = PENDING_ACTIVATIONS.get(owner.m_20148_());
        if (existing == null || existing.skillId() != skillId) {
            return;
        }
        if (existing.activationPolicy() != SummonEnhancementPolicyCatalog.ActivationPolicy.COUNTED) {
            return;
        }
        PENDING_ACTIVATIONS.put(
            owner.m_20148_(),
            new PendingActivation(
                existing.activationId(),
                existing.skillId(),
                existing.expectedEntityTypes(),
                existing.targetScope(),
                existing.activationPolicy(),
                Math.max(expectedCount, 1)));
    }

    /**
     * A streamed activation stays open while the owner's current skill id equals the armed one,
     * and it is discarded the first time that check fails. A counted activation is open while any
     * count remains.
     */
    private static boolean isActivationOpen(Entity owner, PendingActivation pending) {
        if (pending.activationPolicy() == SummonEnhancementPolicyCatalog.ActivationPolicy.STREAM_WHILE_SKILL_ACTIVE) {
            boolean active = JjcTechniqueState.currentSkillId(owner) == pending.skillId();
            if (!active) {
                PENDING_ACTIVATIONS.remove(owner.m_20148_());
            }
            return active;
        }
        return pending.remainingCount() > 0;
    }

    /**
     * Without writeEffect only the activation id is stored, so a later restore finds no snapshot
     * and no refund. The snapshot captures the summon's f_19600_ effect before applyPending
     * overwrites it.
     */
    private static void writeEnhancementMarker(LivingEntity summon, UUID activationId, double refundPower, boolean writeEffect) {
        CompoundTag data = summon.getPersistentData();
        EntityPersistentData.set(data, SummonEntityData.ENHANCEMENT_ACTIVATION_ID, activationId.toString());
        if (writeEffect) {
            MobEffectInstance originalStrength = summon.m_21124_(MobEffects.f_19600_);
            EntityPersistentData.set(data, SummonEntityData.ENHANCEMENT_STRENGTH_SNAPSHOT, captureStrengthSnapshot(originalStrength));
            EntityPersistentData.set(data, SummonEntityData.ENHANCEMENT_REFUND_POWER, refundPower);
        }
    }

    /**
     * An absent effect is saved as an empty tag, which lacks the "Id" key and so reads back as no
     * effect.
     */
    private static CompoundTag captureStrengthSnapshot(@Nullable MobEffectInstance originalStrength) {
        return originalStrength == null
            ? new CompoundTag()
            : originalStrength.m_19555_(new CompoundTag());
    }

    private static void restoreStrengthSnapshot(LivingEntity summon, CompoundTag snapshot) {
        MobEffectInstance original = snapshot.m_128425_("Id", 99)
            ? MobEffectInstance.m_19560_(snapshot)
            : null;
        // The effect is removed first so that an enhanced instance does not survive when no
        // original existed.
        summon.m_21195_(MobEffects.f_19600_);
        if (original != null) {
            summon.m_7292_(original);
        }
    }

    private static void clearEnhancementMetadata(CompoundTag data) {
        EntityPersistentData.clear(data, SummonEntityData.ENHANCEMENT_ACTIVATION_ID);
        EntityPersistentData.clear(data, SummonEntityData.ENHANCEMENT_STRENGTH_SNAPSHOT);
        EntityPersistentData.clear(data, SummonEntityData.ENHANCEMENT_REFUND_POWER);
    }
    
    /**
     * Shared core of every apply path. It returns the enhanced amplifier only when it tagged the
     * summon, and empty otherwise.
     */
    private static OptionalInt applyPending(
        UUID ownerId,
        Entity owner,
        LivingEntity summon,
        OptionalInt baseBoostOverride,
        boolean applyMobEffect
    ) {
        PendingActivation pending = PENDING_ACTIVATIONS.get(ownerId);
        if (pending == null) {
            return OptionalInt.empty();
        }
        
        // All four checks run before the combined test, so a stale streamed activation is still
        // removed even when this summon is rejected for another reason. Summons flagged
        // domain_entity are never enhanced.
        boolean domainEntity = summon.getPersistentData().m_128471_("domain_entity");
        boolean expectedEntityType = isExpectedSummon(pending, summon);
        boolean alreadyApplied = hasEnhancementMarker(summon);
        boolean activationOpen = isActivationOpen(owner, pending);
        if (domainEntity || !expectedEntityType || alreadyApplied || !activationOpen) {
            return OptionalInt.empty();
        }
        
        // Callers with a known amplifier supply it as the base; otherwise the catalog supplies it,
        // and an empty result aborts.
        OptionalInt baseBoost = baseBoostOverride.isPresent()
            ? baseBoostOverride
            : SummonEnhancementPolicyCatalog.resolveRuntimeBaseBoost(owner, summon);
        if (baseBoost.isEmpty()) {
            return OptionalInt.empty();
        }
                
        EnhancementComputation enhancement = resolveEnhancement(owner, baseBoost.getAsInt());
        if (enhancement == null) {
            return OptionalInt.empty();
        }
        
        double refundPower = resolveGetoEnhancementRefundPower(owner, pending, enhancement);
        // The marker is written before the activation is consumed, so a later call sees
        // alreadyApplied and cannot enhance the same summon twice.
        writeEnhancementMarker(summon, pending.activationId(), refundPower, applyMobEffect);
        if (applyMobEffect) {
            // The effect has Integer.MAX_VALUE duration, so it stays until something removes it,
            // such as restoreStrengthSnapshot.
            summon.m_7292_(new MobEffectInstance(
                MobEffects.f_19600_,
                Integer.MAX_VALUE,
                enhancement.enhancedBoost(),
                false,
                false));
        }
        
        consumePendingActivation(ownerId, pending);
        return OptionalInt.of(enhancement.enhancedBoost());
    }

    private static double resolveGetoEnhancementRefundPower(
        Entity owner,
        PendingActivation pending,
        EnhancementComputation enhancement
    ) {
        if (pending.targetScope() != SummonEnhancementPolicyCatalog.TargetScope.GETO_CURSED_SPIRIT) {
            return 0.0D;
        }

        // Each amplifier level is priced at 5, with a floor of 5. Going from base 1 to enhanced 3
        // gives max(15,5) minus max(5,5) = 10, while base 0 to enhanced 1 gives 5 minus 5 = 0 and
        // therefore no refund.
        double rawAdditionalCost =
            Math.max(enhancement.enhancedBoost() * 5.0D, 5.0D)
                - Math.max(enhancement.baseBoost() * 5.0D, 5.0D);
        if (rawAdditionalCost <= 0.0D) {
            return 0.0D;
        }

        return SummonEnergyAccess.adjustedSpendCost(owner, rawAdditionalCost);
    }
    
    /**
     * Streamed activations are never counted down. A counted entry with 3 remaining becomes 2,
     * then 1, and is removed by the application that finds 1 left.
     */
    private static void consumePendingActivation(UUID ownerId, PendingActivation pending) {
        if (pending.activationPolicy() == SummonEnhancementPolicyCatalog.ActivationPolicy.STREAM_WHILE_SKILL_ACTIVE) {
            return;
        }
        if (pending.remainingCount() <= 1) {
            PENDING_ACTIVATIONS.remove(ownerId);
            return;
        }
        PENDING_ACTIVATIONS.put(
            ownerId,
            new PendingActivation(
                pending.activationId(),
                pending.skillId(),
                pending.expectedEntityTypes(),
                pending.targetScope(),
                pending.activationPolicy(),
                pending.remainingCount() - 1));
    }
    
    /**
     * Geto cursed-spirit activations accept any summon the catalog calls a cursed spirit. Every
     * other scope requires the summon's m_6095_ type to be in the armed set.
     */
    private static boolean isExpectedSummon(PendingActivation pending, LivingEntity summon) {
        return pending.targetScope() == SummonEnhancementPolicyCatalog.TargetScope.GETO_CURSED_SPIRIT
            ? SummonEnhancementPolicyCatalog.isCursedSpirit(summon)
            : pending.expectedEntityTypes().contains(summon.m_6095_());
    }
    
    @Nullable
    private static boolean isResolvedSummonValid(@Nullable SummonEnhancementPolicyCatalog.ResolvedSummon resolved) {
        // A usable summon needs a positive count and either the Geto scope or at least one
        // expected entity type.
        return resolved != null
            && resolved.expectedCount() > 0
            && (resolved.targetScope() == SummonEnhancementPolicyCatalog.TargetScope.GETO_CURSED_SPIRIT
                || !resolved.expectedEntityTypes().isEmpty());
    }
    
    @Nullable
    static EnhancementComputation resolveEnhancement(Entity owner, int baseBoost) {
        if (baseBoost < 0) {
            return null;
        }
    
        int ownerBoost = SummonStrengthScaling.damageBoostAmplifier(owner);
        int enhancedBoost = Math.max(baseBoost, (int)Math.round((ownerBoost + baseBoost) / 2.0D));
        if (enhancedBoost <= baseBoost) {
            return null;
        }
        
        double ratio = (double)(enhancedBoost + 1) / (double)(baseBoost + 1);
        if (ratio <= 1.0D || !Double.isFinite(ratio)) {
            return null;
        }
        
        return new EnhancementComputation(baseBoost, enhancedBoost, ratio);
    }
    
    private static PendingActivation createPendingActivation(
        int skillId,
        Set<EntityType<?>> expectedEntityTypes,
        SummonEnhancementPolicyCatalog.TargetScope targetScope,
        SummonEnhancementPolicyCatalog.ActivationPolicy activationPolicy,
        int expectedCount
    ) {
        // Each arming gets a fresh random activation id, which every summon it enhances carries in
        // its marker.
        return new PendingActivation(
            UUID.randomUUID(),
            skillId,
            expectedEntityTypes,
            targetScope,
            activationPolicy,
            expectedCount);
    }
    
    @Nullable
    private static UUID parseOwnerId(Entity summon) {
        String rawOwnerId = JjcEntityRelations.ownerUuid(summon);
        if (rawOwnerId == null || rawOwnerId.isEmpty()) {
            return null;
        }
    
        try {
            return UUID.fromString(rawOwnerId);
        } catch (IllegalArgumentException ex) {
            LOGGER.warn("Invalid summon owner UUID '{}' on entity {}.", rawOwnerId, summon, ex);
            return null;
        }
    }
    
    private static void initializeDagonSummon(
        Entity owner,
        Entity summon,
        double strengthCoefficient,
        int nativeBoost,
        double boostScale
    ) {
        if (DagonSummonInitializer.initialize(owner, summon, strengthCoefficient, nativeBoost, boostScale)) {
            tryApplyPending(owner, summon);
        }
    }
    
    /**
     * ratio is (enhancedBoost + 1) / (baseBoost + 1), which is above 1 in every instance
     * resolveEnhancement returns.
     */
    record EnhancementComputation(
        int baseBoost,
        int enhancedBoost,
        double ratio
    ) {
    }
    
    /**
     * remainingCount starts at the expected count and is only read for policies other than
     * STREAM_WHILE_SKILL_ACTIVE.
     */
    private record PendingActivation(
        UUID activationId,
        int skillId,
        Set<EntityType<?>> expectedEntityTypes,
        SummonEnhancementPolicyCatalog.TargetScope targetScope,
        SummonEnhancementPolicyCatalog.ActivationPolicy activationPolicy,
        int remainingCount
    ) {
    }
}
