/*
 * Opens and checks per-thread execution scopes that mark attacks as coming from a player's domain.
 * enterDomainScope stacks a depth-counted entry in the thread-local map of
 * DomainPrimitiveExecutionContext. The native sure-hit path finds the session's sure-kill
 * assignment, rewrites the player's attack origin and enters that scope; DomainActiveTickContext
 * later closes it through exitNativeDomainActiveSureHitScope. The domain-owned counter is one of
 * the scopes that allow attack side effects, and it also zeroes knockback, suppresses expansion
 * removal and gates unassigned-skill cancellation.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.AttackOriginPersistence;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainAssignedExecutionScope {

	private DomainAssignedExecutionScope() {
	}

	static void enterDomainScope(ServerPlayer player,
			@Nullable AttackOriginPersistence.Snapshot originSnapshot, int skillId,
			String assignmentKey, String sessionId) {
		AttackExecution.enterDomain(player);
		Map<UUID, DomainPrimitiveExecutionContext.DomainScopeState> scopes =
				DomainPrimitiveExecutionContext.DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
		if (scopes == null) {
			scopes = new HashMap<>();
			DomainPrimitiveExecutionContext.DOMAIN_TECHNIQUE_ATTACK_SCOPES.set(scopes);
		}
		UUID entityId = player.m_20148_();
		// Nested entries keep the outermost snapshot, skill id, assignment key and session id and
		// only raise the depth, so a nested call's arguments are discarded.
		DomainPrimitiveExecutionContext.DomainScopeState previous = scopes.get(entityId);
		scopes.put(entityId,
				previous == null
						? new DomainPrimitiveExecutionContext.DomainScopeState(originSnapshot, skillId,
								assignmentKey, sessionId, 1)
						: new DomainPrimitiveExecutionContext.DomainScopeState(previous.originSnapshot(),
								previous.skillId(), previous.assignmentKey(), previous.sessionId(),
								previous.depth() + 1));
	}

	/**
	 * Increment and decrement must be paired for the same entity, since
	 * isDomainOwnedExecutionActive reads the same shared scope store.
	 */
	static void incrementDomainOwnedExecution(Entity entity) {
		DomainImbuedExecutionScopes.enter(
				DomainPrimitiveExecutionContext.DOMAIN_OWNED_EXECUTION_SCOPES, entity);
	}

	static void decrementDomainOwnedExecution(Entity entity) {
		DomainImbuedExecutionScopes.exit(
				DomainPrimitiveExecutionContext.DOMAIN_OWNED_EXECUTION_SCOPES, entity);
	}

	public static boolean isDomainOwnedExecutionActive(Entity entity) {
		return DomainImbuedExecutionScopes.isActive(
				DomainPrimitiveExecutionContext.DOMAIN_OWNED_EXECUTION_SCOPES, entity);
	}

	public static void forceAutoAttackKnockbackToZero(@Nullable Entity entity) {
		if (isDomainOwnedExecutionActive(entity)) {
			entity.getPersistentData().m_128347_("knockback", 0.0D);
		}
	}

	/**
	 * This resolver and the projectile one below ignore the original value and yield zero.
	 */
	static double resolveAutoAttackKnockback(double original) {
		return 0.0D;
	}

	static int resolveAutoAttackProjectileKnockback(int original) {
		return 0;
	}

	public static boolean shouldSuppressDomainExpansionRemoval(@Nullable Entity entity) {
		return isDomainOwnedExecutionActive(entity);
	}

	public static void enterDomainActiveTick(@Nullable LevelAccessor world,
			@Nullable Entity entity) {
		DomainActiveTickContext.enter(world, entity);
	}

	public static void exitDomainActiveTick(@Nullable Entity entity) {
		DomainActiveTickContext.exit(entity);
	}

	/**
	 * Returns true only after entering the domain scope, which tells DomainActiveTickContext to
	 * call the matching exit. Every false return leaves origin and scopes untouched. It aborts on
	 * a blank session id after ensureActive, or when the native key has no sure-kill assignment.
	 */
	static boolean enterNativeDomainActiveSureHitScope(@Nullable Entity entity,
			int domainId) {
		if (!(entity instanceof ServerPlayer player)
				|| domainId <= 0 || !DomainStateView.of(player).hasSureHit()) {
			return false;
		}
		DomainImbueSessionRegistry.ensureActive(player);
		String sessionId = DomainImbueSessionRegistry.activeId(player);
		if (sessionId.isBlank()) {
			return false;
		}
		DomainImbueCandidate candidate = DomainImbueAssignmentQuery.findSessionAssignment(player,
				DomainImbueCatalog.nativeAssignmentKey(domainId), sessionId, DomainImbueMode.SURE_KILL);
		if (candidate == null) {
			return false;
		}
		// The snapshot is taken before AttackOrigin.write overwrites the origin with the domain
		// skill and the player as owner, so the scope holds the pre-domain origin.
		AttackOriginPersistence.Snapshot snapshot = AttackOrigin.capture(player);
		AttackOrigin.write(player, JjaTechniqueAttackOrigin.DOMAIN, candidate.skillId(),
				player.m_20148_());
		enterDomainScope(player, snapshot, candidate.skillId(), candidate.assignmentKey(),
				sessionId);
		return true;
	}

	static void exitNativeDomainActiveSureHitScope(@Nullable Entity entity) {
		DomainTechniqueExecutionScope.exitTechniqueAttackScope(entity);
	}

	/**
	 * Cancels only during domain-owned execution of a player whose assigned skill resolves to
	 * domain id 1. The current skill must also be positive, differ from the assigned one, and have
	 * no sure-kill assignment.
	 */
	public static boolean shouldCancelDomainOwnedUnassignedInternalSkill(
			@Nullable Entity entity) {
		if (!(entity instanceof ServerPlayer player) || !isDomainOwnedExecutionActive(entity)) {
			return false;
		}
		int assignedSkillId = AttackOrigin.skillId(entity);
		if (DomainTechniqueExecutionPolicy.resolveDomainActiveId(assignedSkillId) != 1) {
			return false;
		}
		int currentSkillId = JjcTechniqueState.currentSkillId(entity);
		return currentSkillId > 0
				&& currentSkillId != assignedSkillId
				&& DomainImbueAssignmentQuery.findSkill(player, currentSkillId,
						DomainImbueMode.SURE_KILL) == null;
	}

}
