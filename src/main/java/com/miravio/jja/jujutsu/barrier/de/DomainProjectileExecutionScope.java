/*
 * Tracks, per entity UUID, which domain sure-hit scope an attack is running in, and answers the
 * hooks that ask about it. Entering a projectile sure-hit scope needs a carrier proof from
 * DomainAttackCarrierProofResolver. The scope map held in DomainPrimitiveExecutionContext then
 * records a persistent-data snapshot, the proof's center, radius, skill, assignment and session,
 * and a nesting depth that exit calls unwind. While a scope is open, search boxes are replaced by
 * the proof's area, and attack flags are answered by whether the assigned domain skill is still
 * active. A separate gate map lets one range attack take a second domain pass exactly once.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Facade for domain projectile/ammo provenance, sure-hit, and second-pass state.
 */
public final class DomainProjectileExecutionScope {

    private DomainProjectileExecutionScope() {
    }

    public static void observeRangedAmmoType(@Nullable final Entity source, @Nullable final Entity spawnedEntity) {
        DomainTechniqueExecutionPolicy.recordObservedRangedAmmo(source, spawnedEntity);
    }

    /**
     * Attacks with no server-player owner, including those where no owner resolves, are never
     * blocked; a player's attack runs only when its carrier yields a proof.
     */
    public static boolean shouldRunBulletDomainHit(@Nullable final Entity owner, @Nullable final Entity carrier) {
        final Entity resolvedOwner = owner == null ? DomainAttackCarrierProvenance.resolveAttackOwner(carrier) : owner;
        if (!(resolvedOwner instanceof ServerPlayer)) {
            return true;
        }
        return DomainAttackCarrierProofResolver.resolve(carrier) != null;
    }

    public static void enterProjectileSureHitRangeAttack(@Nullable final Entity attackEntity) {
        enterProjectileSureHitRangeAttack(attackEntity, attackEntity);
    }

    /**
     * The proof is resolved from the carrier (the projectile), while the scope belongs to the
     * attacking entity that exits it.
     */
    public static void enterProjectileSureHitRangeAttack(@Nullable final Entity attackEntity, @Nullable final Entity carrier) {
        DomainAttackCarrierProofResolver.DomainAttackCarrierProof proof =
            DomainAttackCarrierProofResolver.resolve(carrier);
        // Without a proof or an attacking entity nothing is entered, so a later exit for this
        // entity does nothing unless a scope was already open.
        if (proof == null || attackEntity == null) {
            return;
        }
        Map<UUID, DomainPrimitiveExecutionContext.ProjectileSureHitState> scopes =
            DomainPrimitiveExecutionContext.PROJECTILE_SURE_HIT_SCOPES.get();
        // The map is created lazily, and the exit paths remove it from the holder again once it is
        // empty.
        if (scopes == null) {
            scopes = new HashMap<>();
            DomainPrimitiveExecutionContext.PROJECTILE_SURE_HIT_SCOPES.set(scopes);
        }
        UUID entityId = attackEntity.m_20148_();
        DomainPrimitiveExecutionContext.ProjectileSureHitState current = scopes.get(entityId);
        // On nested entry only the depth grows and the domain is entered again; the first snapshot
        // and proof are kept, and a newer proof is ignored until the outermost exit.
        if (current != null) {
            scopes.put(entityId, current.withDepth(current.depth() + 1));
            AttackExecution.enterDomain(attackEntity);
            return;
        }

        // The snapshot is taken only at the outermost entry and before AttackExecution.enterDomain
        // runs, so the final exit restores the RESTORED_PROJECTILE_SURE_HIT_KEYS values to what
        // they were before the scope began.
        DomainPrimitiveExecutionContext.PersistentDataSnapshot
            domainAttackSnapshot =
            DomainPrimitiveExecutionContext.PersistentDataSnapshot.capture(
            attackEntity,
            DomainPrimitiveExecutionContext.RESTORED_PROJECTILE_SURE_HIT_KEYS
        );
        AttackExecution.enterDomain(attackEntity);
        scopes.put(entityId, new DomainPrimitiveExecutionContext.ProjectileSureHitState(
            domainAttackSnapshot,
            proof.center(),
            proof.radius(),
            proof.skillId(),
            proof.assignmentKey(),
            proof.sessionId(),
            1
        ));
    }

    public static void exitProjectileSureHitRangeAttack(@Nullable final Entity attackEntity) {
        if (attackEntity == null) {
            return;
        }
        Map<UUID, DomainPrimitiveExecutionContext.ProjectileSureHitState> scopes =
            DomainPrimitiveExecutionContext.PROJECTILE_SURE_HIT_SCOPES.get();
        if (scopes == null) {
            return;
        }
        UUID entityId = attackEntity.m_20148_();
        DomainPrimitiveExecutionContext.ProjectileSureHitState current = scopes.get(entityId);
        if (current == null) {
            return;
        }

        // exitDomain runs on every exit that finds a scope, matching the enterDomain call made on
        // each entry. Trace: two entries leave depth 2; the first exit stores depth 1; the second
        // exit removes the entry and restores the snapshot, and the now-empty map clears the
        // holder.
        AttackExecution.exitDomain(attackEntity);
        if (current.depth() <= 1) {
            scopes.remove(entityId);
            current.domainAttackSnapshot().restore(attackEntity);
        } else {
            scopes.put(entityId, current.withDepth(current.depth() - 1));
        }
        if (scopes.isEmpty()) {
            DomainPrimitiveExecutionContext.PROJECTILE_SURE_HIT_SCOPES.remove();
        }
    }

    public static void recordDirectProjectileEmission(@Nullable final Entity source, @Nullable final Entity spawnedEntity) {
        DomainImbuedProjectileSupport.recordDirectProjectileEmission(source, spawnedEntity);
    }

    public static AABB resolveProjectileSureHitSearchBox(@Nullable final Entity attackEntity, final AABB original) {
        Map<UUID, DomainPrimitiveExecutionContext.ProjectileSureHitState> scopes =
            DomainPrimitiveExecutionContext.PROJECTILE_SURE_HIT_SCOPES.get();
        if (scopes == null || attackEntity == null) {
            return original;
        }
        DomainPrimitiveExecutionContext.ProjectileSureHitState current = scopes.get(attackEntity.m_20148_());
        if (current == null) {
            return original;
        }
        // The search area is derived from the proof's center and radius alone, and the caller's
        // box is ignored entirely.
        return new AABB(current.center(), current.center()).m_82400_(current.radius());
    }

    public static boolean shouldAllowRangeAttackDomainSecondPass(@Nullable final Entity entity) {
        return entity != null && isCurrentAssignedDomainSureHitScope(entity);
    }

    public static boolean markRangeAttackDomainSecondPassGate(
        @Nullable final Entity entity,
        final boolean original) {
        // A failed check also wipes any gate left over for the entity, so a stale true cannot
        // carry into a later attack.
        if (!original || !shouldAllowRangeAttackDomainSecondPass(entity)) {
            clearRangeAttackDomainSecondPassGate(entity);
            return false;
        }
        Map<UUID, Boolean> gates = DomainPrimitiveExecutionContext.RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.get();
        if (gates == null) {
            gates = new HashMap<>();
            DomainPrimitiveExecutionContext.RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.set(gates);
        }
        gates.put(entity.m_20148_(), true);
        return true;
    }

    public static boolean resolveRangeAttackDomainSecondPassBoolean(
        @Nullable final Entity entity,
        final String key,
        final boolean original) {
        // The gate is one-shot: the first read of "attack" after marking consumes it and reports
        // false, while later reads and every other key return original.
        if (!"attack".equals(key) || !consumeRangeAttackDomainSecondPassGate(entity)) {
            return original;
        }
        return false;
    }

    public static void clearRangeAttackDomainSecondPassGate(@Nullable final Entity entity) {
        if (entity == null) {
            return;
        }
        Map<UUID, Boolean> gates = DomainPrimitiveExecutionContext.RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.get();
        if (gates == null) {
            return;
        }
        gates.remove(entity.m_20148_());
        if (gates.isEmpty()) {
            DomainPrimitiveExecutionContext.RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.remove();
        }
    }

    public static boolean resolveLogicAttackDomainAttackFlag(
        @Nullable final Entity entity,
        final boolean original) {
        // Player attackers ignore the original flag and get the scope answer. Carriers owned by a
        // server player also get the scope answer, evaluated on the carrier itself. Everything
        // else keeps original.
        if (entity instanceof ServerPlayer) {
            return isCurrentAssignedDomainSureHitScope(entity);
        }

        Entity owner = DomainAttackCarrierProvenance.resolveAttackOwner(entity);
        if (!(owner instanceof ServerPlayer)) {
            return original;
        }
        return isCurrentAssignedDomainSureHitScope(entity);
    }

    static boolean isDomainTechniqueAttackScopeActive(@Nullable final Entity entity) {
        Map<UUID, DomainPrimitiveExecutionContext.DomainScopeState> scopes =
            DomainPrimitiveExecutionContext.DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
        return scopes != null
            && entity != null
            && scopes.containsKey(entity.m_20148_());
    }

    static boolean isCurrentAssignedDomainSureHitScope(@Nullable final Entity entity) {
        // Any one of the four sources is enough, and the carrier proof is tried last.
        return MalevolentShrineSlashExecutionScope.isActive(entity)
            || isCurrentAssignedDomainTechniqueScope(entity)
            || isCurrentAssignedDomainProjectileScope(entity)
            || DomainAttackCarrierProofResolver.resolve(entity) != null;
    }

    static boolean consumeRangeAttackDomainSecondPassGate(@Nullable final Entity entity) {
        if (entity == null) {
            return false;
        }
        Map<UUID, Boolean> gates = DomainPrimitiveExecutionContext.RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.get();
        // Removing and testing in one step is what makes the gate single-use.
        if (gates == null || !Boolean.TRUE.equals(gates.remove(entity.m_20148_()))) {
            return false;
        }
        if (gates.isEmpty()) {
            DomainPrimitiveExecutionContext.RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.remove();
        }
        return true;
    }

    static boolean isCurrentAssignedDomainTechniqueScope(@Nullable final Entity entity) {
        // A technique scope counts only for a server player whose stored origin is DOMAIN and
        // whose current skill ID equals the one recorded in the scope.
        if (!(entity instanceof ServerPlayer player)
            || AttackOrigin.storedOrigin(entity) != JjaTechniqueAttackOrigin.DOMAIN) {
            return false;
        }
        Map<UUID, DomainPrimitiveExecutionContext.DomainScopeState> scopes =
            DomainPrimitiveExecutionContext.DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
        if (scopes == null) {
            return false;
        }
        DomainPrimitiveExecutionContext.DomainScopeState state = scopes.get(entity.m_20148_());
        if (state == null || state.skillId() <= 0) {
            return false;
        }
        if (AttackOrigin.skillId(entity) != state.skillId()) {
            return false;
        }
        return isAssignedDomainSkillActive(
            player,
            state.skillId(),
            state.assignmentKey(),
            state.sessionId(),
            DomainImbueMode.SURE_HIT
        );
    }

    static boolean isCurrentAssignedDomainProjectileScope(@Nullable final Entity entity) {
        if (entity == null) {
            return false;
        }
        Map<UUID, DomainPrimitiveExecutionContext.ProjectileSureHitState> scopes =
            DomainPrimitiveExecutionContext.PROJECTILE_SURE_HIT_SCOPES.get();
        if (scopes == null) {
            return false;
        }
        DomainPrimitiveExecutionContext.ProjectileSureHitState state = scopes.get(entity.m_20148_());
        if (state == null || state.skillId() <= 0) {
            return false;
        }
        // Carriers are checked against their resolved owner, which must be a server player in the
        // same level object as the carrier.
        Entity owner = entity instanceof ServerPlayer player ? player : DomainAttackCarrierProvenance.resolveAttackOwner(entity);
        if (!(owner instanceof ServerPlayer player) || player.m_9236_() != entity.m_9236_()) {
            return false;
        }
        return isAssignedDomainSkillActive(
            player,
            state.skillId(),
            state.assignmentKey(),
            state.sessionId(),
            DomainImbueMode.SURE_HIT
        );
    }

    static boolean isAssignedDomainSkillActive(
        final ServerPlayer player,
        final int skillId,
        final String assignmentKey,
        final String sessionId,
        final DomainImbueMode minimumMode) {
        // Checks run cheapest first and short-circuit: a positive skill ID, a non-blank assignment
        // key, an active sure-hit domain, a matching active session and an active assignment for
        // minimumMode must all hold before the session skill lookup runs.
        if (player == null
            || skillId <= 0
            || assignmentKey == null
            || assignmentKey.isBlank()
            || !DomainStateView.of(player).hasSureHit()
            || !DomainImbueSessionRegistry.matchesActive(player, sessionId)
            || !DomainImbueAssignmentQuery.isAssignmentActive(player, assignmentKey, minimumMode)) {
            return false;
        }
        return DomainImbueAssignmentQuery.findSessionSkill(
            player,
            skillId,
            assignmentKey,
            sessionId,
            minimumMode
        ) != null;
    }
}
