/*
 * Central gate for whether a domain's sure-hit may reach a target. allowsSureHit runs its checks
 * in order: a living owner, the target in the execution level, a domain that is active and neither
 * failed nor covered, an eligible origin and execution scope, the complete-physical-gifted
 * exception, the influence radius, and finally protection (overlapping domains, simple domain,
 * selective list). Selective unlock is latched into the owner's persistent data by
 * latchDomainStartState and removed by clearDomainStartState. While no latch exists, it is worked
 * out live on every call. When unlocked, players and player-owned targets are spared unless they
 * are on the list owner's registered targets.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainProtectionService;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * 領域展開の必中可否を 1 か所で判定する。
 */
public final class DomainSureHitPolicy {
    public static final String SELECTIVE_SURE_HIT_DISPLAY_NAME = "Selective Sure-Hit";
    private static final String KEY_SELECTIVE_SURE_HIT_UNLOCKED = "jja_domain_selective_sure_hit_unlocked";
    private static final String KEY_DOMAIN_STARTED_AT = "jja_domain_started_at";

    private DomainSureHitPolicy() {}

    public static void latchDomainStartState(@Nullable Entity owner) {
        if (owner == null) {
            return;
        }

        CompoundTag data = owner.getPersistentData();
        // Latching at start keeps an advancement earned mid-domain from changing the current
        // session. The start value is read from the owner's level.
        EntityPersistentData.set(data, DomainEntityData.SELECTIVE_SURE_HIT_UNLOCKED, resolveSelectiveSureHitUnlockAtStart(owner));
        EntityPersistentData.set(data, DomainEntityData.STARTED_AT, owner.m_9236_().m_46467_());
    }

    public static void clearDomainStartState(@Nullable Entity owner) {
        if (owner == null) {
            return;
        }
        // Removing both entries makes hasSelectiveSureHitUnlockedForSession fall back to live
        // resolution.
        EntityPersistentData.clear(owner, DomainEntityData.SELECTIVE_SURE_HIT_UNLOCKED);
        EntityPersistentData.clear(owner, DomainEntityData.STARTED_AT);
    }

    public static boolean hasSelectiveSureHitUnlockedForSession(@Nullable Entity owner) {
        if (owner == null) {
            return false;
        }

        CompoundTag data = owner.getPersistentData();
        // A latched value wins over live resolution, even if the advancement state has changed
        // since.
        if (EntityPersistentData.contains(data, DomainEntityData.SELECTIVE_SURE_HIT_UNLOCKED)) {
            return EntityPersistentData.get(data, DomainEntityData.SELECTIVE_SURE_HIT_UNLOCKED);
        }
        return resolveSelectiveSureHitUnlockAtStart(owner);
    }

    public static boolean allowsSureHit(@Nullable Entity owner, @Nullable Entity target) {
        // Because the owner is also the attack entity and the origin is DOMAIN, eligibility then
        // depends only on the execution-scope checks.
        return allowsSureHit(owner, owner, target, JjaTechniqueAttackOrigin.DOMAIN);
    }

    public static boolean allowsSureHit(@Nullable Entity owner, @Nullable Entity attackEntity, @Nullable Entity target, JjaTechniqueAttackOrigin attackOrigin) {
        if (!(owner instanceof LivingEntity livingOwner)) {
            return false;
        }
        if (target == null || !DomainActiveTickContext.isTargetInExecutionLevel(owner, target)) {
            return false;
        }

        DomainStateView state = DomainStateView.of(owner);
        // hasSureHit needs the domain effect and a center, and the Failed and Cover flags both
        // unset.
        if (!state.hasSureHit()) {
            return false;
        }
        if (!isAttackOriginEligible(owner, attackEntity, attackOrigin)) {
            return false;
        }
        // Complete-physical-gifted targets are excluded unless the Malevolent Shrine service
        // allows them. Non-gifted targets always pass this step.
        if (!allowsCompletePhysicalGiftedSureHitTarget(
                CurtainViewerRules.isCompletePhysicalGifted(target),
                MalevolentShrineDismantleTerrainService.shouldAllowCompletePhysicalGiftedTarget(owner, target, attackOrigin)
        )) {
            return false;
        }

        // The radius check runs after the cheaper flag checks.
        if (!isTargetInsideOwnerInfluence(livingOwner, target, state)) {
            return false;
        }

        // Protection rules run last, so they only see targets that already meet every other
        // condition.
        return allowsProtectedTarget(owner, target);
    }

    /**
     * Variant that trusts a proof's center and radius instead of live state. It requires owner,
     * attack entity and target to share one level object and skips the origin and execution-scope
     * check.
     */
    static boolean allowsCarrierProof(DomainAttackCarrierProofResolver.DomainAttackCarrierProof proof, Entity attackEntity, Entity target) {
        Entity owner = proof.owner();
        if (!(owner instanceof LivingEntity livingOwner)) {
            return false;
        }
        if (owner.m_9236_() != attackEntity.m_9236_()
                || attackEntity.m_9236_() != target.m_9236_()
                || !DomainActiveTickContext.isTargetInExecutionLevel(owner, target)
                || !DomainStateView.of(owner).hasSureHit()
                || !allowsCompletePhysicalGiftedSureHitTarget(
                CurtainViewerRules.isCompletePhysicalGifted(target),
                MalevolentShrineDismantleTerrainService.shouldAllowCompletePhysicalGiftedTarget(
                        owner,
                        target,
                        JjaTechniqueAttackOrigin.DOMAIN
                )
        )) {
            return false;
        }

        if (!DomainExpansionContainmentHelper.isWithinSourceRadius(proof.center(), target, proof.radius())) {
            return false;
        }
        return allowsProtectedTarget(livingOwner, target);
    }

    public static boolean shouldCancelDomainSureHit(@Nullable Entity owner, @Nullable Entity target) {
        // Exact inverse of the two-argument allowsSureHit, so a null owner or target cancels.
        return !allowsSureHit(owner, target);
    }

    public static boolean shouldCancelSelectiveSureHitTarget(@Nullable Entity owner, @Nullable Entity target) {
        // Unlike shouldCancelDomainSureHit, a null owner or target never cancels here.
        return owner != null
                && target != null
                && !allowsSelectiveSureHitTarget(owner, target);
    }

    static boolean shouldCancelForSelectiveState(
            boolean selectiveUnlocked,
            boolean playerOrPlayerOwnedTarget,
            boolean registeredTarget,
            boolean malevolentNoCurseDismantleTarget
    ) {
        // Example: unlocked, player target, not registered and no shrine exception gives true
        // (cancel). Making registeredTarget true gives false.
        return selectiveUnlocked
                && playerOrPlayerOwnedTarget
                && !registeredTarget
                && !malevolentNoCurseDismantleTarget;
    }

    static boolean allowsCompletePhysicalGiftedSureHitTarget(
            boolean completePhysicalGiftedTarget,
            boolean malevolentNoCurseDismantleTarget
    ) {
        // Non-gifted gives true. Gifted gives true only with the shrine exception.
        return !completePhysicalGiftedTarget || malevolentNoCurseDismantleTarget;
    }

    private static boolean isTargetInsideOwnerInfluence(LivingEntity owner, Entity target, DomainStateView state) {
        Vec3 center = state.center();
        // Without a center there is no influence, so sure-hit is denied.
        if (center == null) {
            return false;
        }

        // The configured radius is only passed as the fallback. The runtime radius and the
        // barrierless adjustment decide the final value.
        double fallbackRadius = DomainExpansionConfiguredRadiusSync.getConfiguredRadius();
        double radius = state.effectiveRadius(fallbackRadius);
        return DomainExpansionContainmentHelper.isWithinSourceRadius(center, target, radius);
    }

    /**
     * Returns true to allow. A shrine exception, a locked session or a target that is neither a
     * player nor player-owned is allowed before the list is consulted.
     */
    private static boolean allowsSelectiveSureHitTarget(Entity owner, Entity target) {
        if (MalevolentShrineDismantleTerrainService.shouldIgnoreSelectiveSureHit(owner, target)) {
            return true;
        }

        if (!hasSelectiveSureHitUnlockedForSession(owner)) {
            return true;
        }

        LevelAccessor executionWorld = DomainActiveTickContext.resolveExecutionLevel(owner);
        if (!RegisteredCombatTargets.isPlayerOrPlayerOwnedEntity(executionWorld, target)) {
            return true;
        }

        Player listOwner = resolveSelectiveListOwner(executionWorld, owner);
        if (listOwner == null) {
            // This is reached only for non-player owners, since a Player owner is its own list
            // owner, so the target is allowed.
            return !(owner instanceof Player);
        }

        return isRegisteredPlayerOrOwnedEntity(executionWorld, listOwner, target);
    }

    private static boolean allowsProtectedTarget(Entity owner, Entity target) {
        // An overlapping domain cancels before the simple-domain and selective checks.
        if (DomainOverlapSureHitService.shouldCancelForOverlappingDomain(owner, target)) {
            return false;
        }

        return !SimpleDomainProtectionService.shouldCancelDomainAttack(owner, target)
                && allowsSelectiveSureHitTarget(owner, target);
    }

    /**
     * Tries the owner itself, then a Player root owner, then the player owner of a summon. The
     * result is null when none applies.
     */
    private static @Nullable Player resolveSelectiveListOwner(LevelAccessor world, Entity owner) {
        if (owner instanceof Player player) {
            return player;
        }

        if (JjcEntityRelations.rootOwner(world, owner) instanceof Player rootOwnerPlayer) {
            return rootOwnerPlayer;
        }

        return RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(world, owner);
    }

    private static boolean isRegisteredPlayerOrOwnedEntity(LevelAccessor world, Player listOwner, Entity target) {
        // The target passes if it, its Player root owner or its summon's player owner is on the
        // list owner's registered targets.
        if (RegisteredCombatTargets.contains(world, listOwner, target)) {
            return true;
        }

        if (JjcEntityRelations.rootOwner(world, target) instanceof Player rootPlayer
                && RegisteredCombatTargets.contains(world, listOwner, rootPlayer)) {
            return true;
        }

        Player summonOwner = RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(world, target);
        return summonOwner != null && RegisteredCombatTargets.contains(world, listOwner, summonOwner);
    }

    private static boolean resolveSelectiveSureHitUnlockAtStart(Entity owner) {
        // Non-player owners always count as unlocked. A Player is unlocked only as a ServerPlayer
        // holding the selective sure-hit advancement.
        return !(owner instanceof Player)
                || (owner instanceof ServerPlayer player
                && PlayerAdvancementService.has(player, DomainExpansionProgression.SELECTIVE_SUREHIT_ID));
    }

    private static boolean isAttackOriginEligible(Entity owner, @Nullable Entity attackEntity, JjaTechniqueAttackOrigin attackOrigin) {
        // Needs the DOMAIN origin, a non-null attack entity and at least one of three execution
        // scopes. It is also refused when the owner's unassigned internal skill would be
        // cancelled.
        return attackOrigin == JjaTechniqueAttackOrigin.DOMAIN
                && attackEntity != null
                && (MalevolentShrineSlashExecutionScope.isActive(owner)
                || DomainActiveTickContext.isActive(owner)
                || DomainProjectileExecutionScope.isCurrentAssignedDomainSureHitScope(attackEntity))
                && !DomainAssignedExecutionScope.shouldCancelDomainOwnedUnassignedInternalSkill(owner);
    }

}
