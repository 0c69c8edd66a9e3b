/*
 * Opens and closes the domain scope that tags a player's technique attacks with a DOMAIN attack
 * origin while a sure-hit domain has that skill assigned. It also runs domain-owned techniques
 * inside such a scope. Entering captures the current attack origin and calls
 * DomainAssignedExecutionScope.enterDomainScope. Exiting reads the per-entity scope state, lowers
 * its depth, and restores the captured origin when the outermost scope closes. Each successful
 * enter needs one matching exit, and start and attack scopes share the same state.
 * executeDomainOwned raises the domain-owned counter first, so attack scopes opened during its run
 * take the nested branch of enterTechniqueAttackScope.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.AttackOriginPersistence;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainTechniqueExecutionScope {

    private DomainTechniqueExecutionScope() {
    }

    /**
     * Only server players qualify. A false return from any check means no scope was opened, so no
     * exit is owed.
     */
    public static boolean enterTechniqueAttackScope(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        DomainImbueSessionRegistry.ensureActive(player);
        int skillId = JjcTechniqueState.currentSkillId(player);
        // Inside a domain-owned run, the skill is read from the attack origin that run wrote
        // rather than from the technique state. No origin snapshot is passed here, because the
        // outer run already holds one to restore.
        if (DomainAssignedExecutionScope.isDomainOwnedExecutionActive(player)) {
            DomainImbueCandidate candidate = DomainImbueAssignmentQuery.findSkill(
                    player,
                    AttackOrigin.skillId(player),
                    DomainImbueMode.SURE_HIT);
            if (candidate == null) {
                return false;
            }
            DomainAssignedExecutionScope.enterDomainScope(
                    player,
                    null,
                    candidate.skillId(),
                    candidate.assignmentKey(),
                    DomainImbueSessionRegistry.activeId(player));
            return true;
        }
        // Outside a domain-owned run, the player needs a current skill, a domain with sure hit,
        // and a SURE_HIT assignment for that skill.
        if (skillId <= 0) {
            return false;
        }
        if (!DomainStateView.of(player).hasSureHit()) {
            return false;
        }
        DomainImbueCandidate candidate = DomainImbueAssignmentQuery.findSkill(player, skillId, DomainImbueMode.SURE_HIT);
        return candidate != null && enterAssignedTechniqueScope(player, candidate);
    }

    /**
     * Uses the same checks as the attack path, but with the skill chosen by
     * DomainTechniqueSelection and no domain-owned branch.
     */
    public static boolean enterTechniqueStartScope(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        DomainImbueSessionRegistry.ensureActive(player);
        int skillId = DomainTechniqueSelection.resolveSelectedSkillId(player);
        if (skillId <= 0) {
            return false;
        }
        if (!DomainStateView.of(player).hasSureHit()) {
            return false;
        }
        DomainImbueCandidate candidate = DomainImbueAssignmentQuery.findSkill(player, skillId, DomainImbueMode.SURE_HIT);
        return candidate != null && enterAssignedTechniqueScope(player, candidate);
    }

    /**
     * Start scopes share the attack-scope state, so they are closed the same way.
     */
    public static boolean exitTechniqueStartScope(Entity entity) {
        return exitTechniqueAttackScope(entity);
    }

    public static boolean exitTechniqueAttackScope(Entity entity) {
        if (entity == null) {
            return false;
        }
        Map<UUID, DomainPrimitiveExecutionContext.DomainScopeState> scopes = DomainPrimitiveExecutionContext.DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
        // Returns false when no scope is open for the entity, so an unmatched exit changes
        // nothing.
        if (scopes == null) {
            return false;
        }
        UUID entityId = entity.m_20148_();
        DomainPrimitiveExecutionContext.DomainScopeState state = scopes.get(entityId);
        if (state == null) {
            return false;
        }
        // Runs on every matched exit, whatever the depth.
        AttackExecution.exitDomain(entity);
        // Only the outermost exit removes the state and restores the origin. For example, depth 2
        // drops to 1 with the origin left as it is, and the next exit restores it.
        if (state.depth() <= 1) {
            scopes.remove(entityId);
            if (state.originSnapshot() != null) {
                AttackOrigin.restore(entity, state.originSnapshot());
            }
        } else {
            scopes.put(entityId, new DomainPrimitiveExecutionContext.DomainScopeState(
                    state.originSnapshot(),
                    state.skillId(),
                    state.assignmentKey(),
                    state.sessionId(),
                    state.depth() - 1));
        }
        // The holder itself is cleared once no entity has an open scope.
        if (scopes.isEmpty()) {
            DomainPrimitiveExecutionContext.DOMAIN_TECHNIQUE_ATTACK_SCOPES.remove();
        }
        return true;
    }

    /**
     * The origin is captured before being overwritten with DOMAIN, the skill and the player's own
     * UUID, so the outermost exit can put the prior origin back. The result is always true.
     */
    static boolean enterAssignedTechniqueScope(ServerPlayer player, DomainImbueCandidate candidate) {
        AttackOriginPersistence.Snapshot originSnapshot = AttackOrigin.capture(player);
        AttackOrigin.write(player, JjaTechniqueAttackOrigin.DOMAIN, candidate.skillId(), player.m_20148_());
        DomainAssignedExecutionScope.enterDomainScope(player, originSnapshot, candidate.skillId(), candidate.assignmentKey(), DomainImbueSessionRegistry.activeId(player));
        return true;
    }

    static boolean shouldRunAutoAttack(ServerPlayer owner, DomainImbueCandidate candidate) {
        // A set retry flag for this assignment forces a run regardless of the interval; the flag
        // is not cleared here.
        if (owner.getPersistentData().m_128471_(retryKey(candidate))) {
            return true;
        }
        int interval = DomainImbueService.resolveAutoIntervalTicks(owner, candidate.rawCost());
        return shouldRunAutoAttack(owner, interval);
    }

    /**
     * The retry flag of one candidate, so a failed attempt of one assignment forces a run of that
     * assignment alone.
     */
    static String retryKey(DomainImbueCandidate candidate) {
        return DomainPrimitiveExecutionContext.KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK + ":" + candidate.assignmentKey();
    }

    /**
     * It runs when the domain effect's duration is a multiple of the interval; for example,
     * interval 20 fires at durations 100, 80, 60 and so on. No effect means no run.
     */
    static boolean shouldRunAutoAttack(ServerPlayer owner, int interval) {
        // The interval must be nonzero, since an int remainder by zero throws.
        MobEffectInstance effect = DomainCounterService.countDurationEffect(owner, JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        return effect != null && effect.m_19557_() % interval == 0;
    }

    static boolean executeDomainOwned(
            LevelAccessor world,
            double x,
            double y,
            double z,
            ServerPlayer owner,
            DomainImbueCandidate candidate,
            DomainPrimitiveExecutionContext.DomainOwnedExecution execution) {
        // Setup order: snapshot selected persistent keys and the origin, raise the domain-owned
        // counter, start tracking, then write the origin and enter the scope. The finally block
        // undoes these steps in reverse.
        DomainPrimitiveExecutionContext.PersistentDataSnapshot executionSnapshot = DomainPrimitiveExecutionContext.PersistentDataSnapshot.capture(
                owner,
                DomainPrimitiveExecutionContext.RESTORED_EXECUTION_KEYS);
        AttackOriginPersistence.Snapshot originSnapshot = AttackOrigin.capture(owner);
        DomainAssignedExecutionScope.incrementDomainOwnedExecution(owner);
        DomainVirtualExecutionScope.beginDomainOwnedAttackTracking(owner);
        AttackOrigin.write(owner, JjaTechniqueAttackOrigin.DOMAIN, candidate.skillId(), owner.m_20148_());
        DomainAssignedExecutionScope.enterDomainScope(owner, originSnapshot, candidate.skillId(), candidate.assignmentKey(), DomainImbueSessionRegistry.activeId(owner));
        try {
            CompoundTag data = owner.getPersistentData();
            // The candidate's skill, effect and raw cost are written into persistent data, with
            // PRESS_Z set, so the executors read this candidate's values from there.
            data.m_128347_("skill", candidate.skillId());
            data.m_128347_("effect", candidate.effect());
            data.m_128347_("COOLDOWN_TICKS", candidate.rawCost());
            data.m_128379_("PRESS_Z", true);
            if (execution == DomainPrimitiveExecutionContext.DomainOwnedExecution.DOMAIN_ACTIVE) {
                return DomainTechniquePrimitiveExecutor.executeDomainActive(world, x, y, z, owner, candidate);
            }
            if (execution == DomainPrimitiveExecutionContext.DomainOwnedExecution.RANGED_AMMO) {
                return DomainTechniquePrimitiveExecutor.executeCopiedRangedAmmo(world, owner, candidate);
            }
            if (execution == DomainPrimitiveExecutionContext.DomainOwnedExecution.PROJECTILE) {
                return DomainTechniquePrimitiveExecutor.executeDomainOwnedProjectile(world, owner, candidate);
            }
            // Any other execution kind returns false without running anything.
            return execution == DomainPrimitiveExecutionContext.DomainOwnedExecution.RANGE_ATTACK
                    && DomainTechniquePrimitiveExecutor.executeDomainOwnedRangeAttack(world, owner, candidate);
        } finally {
            // Runs on success, failure or exception. The scope exit restores the captured origin,
            // then tracking ends, the counter drops, and the snapshotted persistent keys are
            // restored last.
            exitTechniqueAttackScope(owner);
            DomainVirtualExecutionScope.endDomainOwnedAttackTracking(owner);
            DomainAssignedExecutionScope.decrementDomainOwnedExecution(owner);
            executionSnapshot.restore(owner);
        }
    }

}
