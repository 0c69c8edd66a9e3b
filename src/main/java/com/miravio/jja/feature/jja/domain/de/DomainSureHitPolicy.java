/*
 * Decides whether a domain's sure-hit may land on a target by running a fixed chain of vetoes:
 * execution level, the owner's sure-hit state, attack origin, slash cancellation, complete
 * physical gifted targets, radius, overlapping domains, simple-domain protection and, last, the
 * selective sure-hit rules. The selective unlock is resolved once when the domain starts and
 * written to the owner's persistent data, and clearDomainStartState removes it again. Between
 * those calls, reads use the written value. When no value is present, they fall back to a live
 * check. Under the selective rules, players and player-owned entities are hit only if they are
 * registered attack targets of the player who owns the domain.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.feature.combat.targeting.JjaCombatTargetingApi;
import com.miravio.jja.feature.jja.domain.de.curtain.CurtainViewerRules;
import com.miravio.jja.feature.jja.domain.sd.SimpleDomainProtectionService;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class DomainSureHitPolicy {

    public static final String SELECTIVE_SURE_HIT_DISPLAY_NAME = "Selective Sure-Hit";

    /**
     * Persistent-data key for the unlock resolved at domain start, read back by
     * hasSelectiveSureHitUnlockedForSession.
     */
    private static final String KEY_SELECTIVE_SURE_HIT_UNLOCKED = "jja_domain_selective_sure_hit_unlocked";
    /**
     * Persistent-data key written alongside the unlock in latchDomainStartState and removed with
     * it in clearDomainStartState.
     */
    private static final String KEY_DOMAIN_STARTED_AT = "jja_domain_started_at";

    private DomainSureHitPolicy() {
    }

    /**
     * Call when the domain starts, paired with clearDomainStartState when it ends; a null owner is
     * ignored.
     */
    public static void latchDomainStartState(@Nullable Entity owner) {
        if (owner == null) {
            return;
        }

        CompoundTag data = owner.getPersistentData();
        // Resolving here fixes the unlock for the whole session, because later session reads
        // prefer this written value over a fresh progression check.
        data.m_128379_(KEY_SELECTIVE_SURE_HIT_UNLOCKED, resolveSelectiveSureHitUnlockAtStart(owner));
        // Records a value read from the owner's level under the start key.
        data.m_128356_(KEY_DOMAIN_STARTED_AT, owner.m_9236_().m_46467_());
    }

    /**
     * Once both keys are gone, hasSelectiveSureHitUnlockedForSession falls back to resolving the
     * unlock live from the owner.
     */
    public static void clearDomainStartState(@Nullable Entity owner) {
        if (owner == null) {
            return;
        }

        owner.getPersistentData().m_128473_(KEY_SELECTIVE_SURE_HIT_UNLOCKED);
        owner.getPersistentData().m_128473_(KEY_DOMAIN_STARTED_AT);
    }

    public static boolean hasSelectiveSureHitUnlockedForSession(@Nullable Entity owner) {
        if (owner == null) {
            return false;
        }

        CompoundTag data = owner.getPersistentData();
        // If m_128441_ is true for the unlock key, the value written at start wins; otherwise the
        // unlock is resolved from the owner as it is now.
        return data.m_128441_(KEY_SELECTIVE_SURE_HIT_UNLOCKED)
            ? data.m_128471_(KEY_SELECTIVE_SURE_HIT_UNLOCKED)
            : resolveSelectiveSureHitUnlockAtStart(owner);
    }

    /**
     * Shorthand that treats the owner as the attacking entity with DOMAIN origin.
     */
    public static boolean allowsSureHit(@Nullable Entity owner, @Nullable Entity target) {
        return allowsSureHit(owner, owner, target, JjaTechniqueAttackOrigin.DOMAIN);
    }

    public static boolean allowsSureHit(
        @Nullable Entity owner,
        @Nullable Entity attackEntity,
        @Nullable Entity target,
        JjaTechniqueAttackOrigin attackOrigin
    ) {
        // A non-living owner, a null target or a target outside the execution level rejects at
        // once; the cast owner is needed later for the radius check.
        if (!(owner instanceof LivingEntity livingOwner)
            || target == null
            || !DomainActiveTickContext.isTargetInExecutionLevel(owner, target)) {
            return false;
        }

        DomainStateView state = DomainStateView.of(owner);
        if (!state.hasSureHit() || !isAttackOriginEligible(owner, attackEntity, attackOrigin)) {
            return false;
        }

        if (DomainImbuedTechniqueRuntimeService.shouldCancelDomainOwnedSukunaSlashTarget(owner, target)) {
            return false;
        }

        // A complete physical gifted target is rejected unless the Malevolent Shrine Dismantle
        // exception applies to it.
        if (!allowsCompletePhysicalGiftedSureHitTarget(
            CurtainViewerRules.isCompletePhysicalGifted(target),
            MalevolentShrineDismantleTerrainService.shouldAllowCompletePhysicalGiftedTarget(owner, target, attackOrigin)
        )) {
            return false;
        }

        if (!isTargetInsideOwnerInfluence(livingOwner, target, state)) {
            return false;
        }

        if (DomainOverlapSureHitService.shouldCancelForOverlappingDomain(owner, target)) {
            return false;
        }

        if (SimpleDomainProtectionService.shouldCancelDomainAttack(owner, target)) {
            return false;
        }

        // Every earlier veto has passed, so the selective rules have the final say.
        return allowsSelectiveSureHitTarget(owner, target);
    }

    /**
     * A null owner or target makes allowsSureHit false, so this reports cancel in that case.
     */
    public static boolean shouldCancelDomainSureHit(@Nullable Entity owner, @Nullable Entity target) {
        return !allowsSureHit(owner, target);
    }

    /**
     * Unlike shouldCancelDomainSureHit, a null owner or target yields false here, meaning not
     * cancelled.
     */
    public static boolean shouldCancelSelectiveSureHitTarget(@Nullable Entity owner, @Nullable Entity target) {
        return owner != null && target != null && !allowsSelectiveSureHitTarget(owner, target);
    }

    /**
     * Pure form of the selective rule: cancel only for an unlocked owner hitting a player or
     * player-owned target that is unregistered and outside the Dismantle exception, e.g. (true,
     * true, false, false) cancels.
     */
    static boolean shouldCancelForSelectiveState(
        boolean selectiveUnlocked,
        boolean playerOrPlayerOwnedTarget,
        boolean registeredTarget,
        boolean malevolentNoCurseDismantleTarget
    ) {
        return selectiveUnlocked && playerOrPlayerOwnedTarget && !registeredTarget && !malevolentNoCurseDismantleTarget;
    }

    /**
     * Non-gifted targets always pass; gifted ones pass only with the exception: (true, false)
     * rejects and (true, true) allows.
     */
    static boolean allowsCompletePhysicalGiftedSureHitTarget(
        boolean completePhysicalGiftedTarget,
        boolean malevolentNoCurseDismantleTarget
    ) {
        return !completePhysicalGiftedTarget || malevolentNoCurseDismantleTarget;
    }

    private static boolean isTargetInsideOwnerInfluence(
        LivingEntity owner,
        Entity target,
        DomainStateView state
    ) {
        Vec3 center = state.center();
        // With no domain center there is no area to measure from, so the target counts as outside.
        if (center == null) {
            return false;
        }
        return DomainExpansionContainmentHelper.isWithinSourceRadius(
            center,
            target,
            state.effectiveRadius(DomainExpansionConfiguredRadiusSync.getConfiguredRadius())
        );
    }

    /**
     * True means the hit is allowed; each early return lets it through before the
     * registered-target check is reached.
     */
    private static boolean allowsSelectiveSureHitTarget(Entity owner, Entity target) {
        if (MalevolentShrineDismantleTerrainService.shouldIgnoreSelectiveSureHit(owner, target)) {
            return true;
        }

        if (!hasSelectiveSureHitUnlockedForSession(owner)) {
            return true;
        }

        LevelAccessor executionWorld = DomainActiveTickContext.resolveExecutionLevel(owner);
        if (!JjaCombatTargetingApi.isPlayerOrPlayerOwnedEntity(executionWorld, target)) {
            return true;
        }

        // The registration list checked belongs to this player, not necessarily to the owner
        // entity itself.
        Player listOwner = resolveSelectiveListOwner(executionWorld, owner);
        if (listOwner == null) {
            return !(owner instanceof Player);
        }

        return isRegisteredPlayerOrOwnedEntity(executionWorld, listOwner, target);
    }

    /**
     * Looks first at the owner itself, then its root owner, then the player owning it as a summon,
     * returning the first player found, or null.
     */
    @Nullable
    private static Player resolveSelectiveListOwner(LevelAccessor world, Entity owner) {
        if (owner instanceof Player player) {
            return player;
        }

        Entity rootOwner = JjaJujutsucraftRuntimeApi.jjaResolveRootOwner(world, owner);
        if (rootOwner instanceof Player player) {
            return player;
        }

        return JjaCombatTargetingApi.resolvePlayerOwnedSummonOwner(world, owner);
    }

    /**
     * A target counts as registered if it, its root-owner player or its summoner player is on the
     * list owner's registered targets.
     */
    private static boolean isRegisteredPlayerOrOwnedEntity(LevelAccessor world, Player listOwner, Entity target) {
        if (JjaCombatTargetingApi.hasRegisteredAttackTarget(world, listOwner, target)) {
            return true;
        }

        Entity rootOwner = JjaJujutsucraftRuntimeApi.jjaResolveRootOwner(world, target);
        if (rootOwner instanceof Player rootPlayer && JjaCombatTargetingApi.hasRegisteredAttackTarget(world, listOwner, rootPlayer)) {
            return true;
        }

        Player summonOwner = JjaCombatTargetingApi.resolvePlayerOwnedSummonOwner(world, target);
        return summonOwner != null && JjaCombatTargetingApi.hasRegisteredAttackTarget(world, listOwner, summonOwner);
    }

    /**
     * Non-player owners are always unlocked; a player needs to be a ServerPlayer holding the
     * selective progression entry, so any other Player resolves to false.
     */
    private static boolean resolveSelectiveSureHitUnlockAtStart(Entity owner) {
        return !(owner instanceof Player)
            || owner instanceof ServerPlayer player
            && JjaPlayerProgressionApi.has(player, DomainExpansionProgression.SELECTIVE_SUREHIT_ID);
    }

    /**
     * All four must hold: DOMAIN origin, a non-null attacking entity inside the assigned sure-hit
     * scope, and no cancellation of an unassigned internal skill for the owner.
     */
    private static boolean isAttackOriginEligible(
        Entity owner,
        @Nullable Entity attackEntity,
        JjaTechniqueAttackOrigin attackOrigin
    ) {
        return attackOrigin == JjaTechniqueAttackOrigin.DOMAIN
            && attackEntity != null
            && DomainImbuedTechniqueRuntimeService.isCurrentAssignedDomainSureHitScope(attackEntity)
            && !DomainImbuedTechniqueRuntimeService.shouldCancelDomainOwnedUnassignedInternalSkill(owner);
    }
}
