/*
 * Tracks, per thread, which entities are inside a domain-active tick, keyed by entity UUID with a
 * nesting depth so enter and exit can nest. The first enter resolves the domain id, may open a
 * native sure-hit scope through DomainAssignedExecutionScope, and stores the execution world. The
 * last matching exit closes that scope and drops the thread-local map once it is empty. Each enter
 * has to be matched by an exit on the same thread, because all state lives in the ThreadLocal.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

final class DomainActiveTickContext {

	private static final ThreadLocal<Map<UUID, State>> ACTIVE_TICKS = new ThreadLocal<>();

	private DomainActiveTickContext() {
	}

	static void enter(@Nullable LevelAccessor world, @Nullable Entity entity) {
		if (entity == null) {
			return;
		}
		Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
		if (activeTicks == null) {
			activeTicks = new HashMap<>();
			ACTIVE_TICKS.set(activeTicks);
		}
		UUID entityId = entity.m_20148_();
		State previous = activeTicks.get(entityId);
		// A nested enter only bumps the depth and keeps the outermost world, domain id and
		// sure-hit flag, so this call's world argument is ignored.
		if (previous != null) {
			activeTicks.put(entityId, previous.withDepth(previous.depth() + 1));
			return;
		}
		int domainId = resolveDomainId(entity);
		boolean nativeSureHitScope = entity instanceof ServerPlayer
				&& DomainImbueCatalog.isNativeDomainId(domainId)
				&& DomainAssignedExecutionScope.enterNativeDomainActiveSureHitScope(entity, domainId);
		activeTicks.put(entityId, new State(domainId, nativeSureHitScope, world, 1));
	}

	static void exit(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}
		Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
		if (activeTicks == null) {
			return;
		}
		UUID entityId = entity.m_20148_();
		State state = activeTicks.get(entityId);
		if (state == null) {
			return;
		}
		// An exit without a matching enter returns silently. Only the exit that leaves depth 1
		// removes the entry and undoes the sure-hit scope.
		if (state.depth() > 1) {
			activeTicks.put(entityId, state.withDepth(state.depth() - 1));
			return;
		}
		activeTicks.remove(entityId);
		if (state.nativeSureHitScope()) {
			DomainAssignedExecutionScope.exitNativeDomainActiveSureHitScope(entity);
		}
		if (activeTicks.isEmpty()) {
			ACTIVE_TICKS.remove();
		}
	}

	static boolean isActive(@Nullable Entity entity) {
		if (entity == null) {
			return false;
		}
		Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
		return activeTicks != null && activeTicks.containsKey(entity.m_20148_());
	}

	/**
	 * Prefers the world stored at the outermost enter when it is a Level. Otherwise it falls back
	 * to the entity's own m_9236_().
	 */
	static Level resolveExecutionLevel(Entity entity) {
		Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
		State state = activeTicks != null && entity != null
				? activeTicks.get(entity.m_20148_())
				: null;
		return state != null && state.executionWorld() instanceof Level level
				? level
				: entity.m_9236_();
	}

	static boolean isTargetInExecutionLevel(@Nullable Entity owner,
			@Nullable Entity target) {
		return owner != null
				&& target != null
				&& resolveExecutionLevel(owner) == target.m_9236_();
	}

	/**
	 * Outside an active tick, or for non-players, everything is allowed. Inside one, side effects
	 * pass only while one of the three execution scopes is open for the entity.
	 */
	static boolean allowsAttackSideEffects(@Nullable Entity entity) {
		if (!isActive(entity) || !(entity instanceof ServerPlayer)) {
			return true;
		}
		return DomainAssignedExecutionScope.isDomainOwnedExecutionActive(entity)
				|| MalevolentShrineSlashExecutionScope.isActive(entity)
				|| DomainProjectileExecutionScope.isCurrentAssignedDomainSureHitScope(entity);
	}

	/**
	 * Precedence is a positive virtual id first, then a positive skill domain, then the selected
	 * domain whatever its value.
	 */
	private static int resolveDomainId(Entity entity) {
		int virtualDomainId = DomainVirtualExecutionScope.resolveVirtualDomainActiveId(entity);
		if (virtualDomainId > 0) {
			return virtualDomainId;
		}
		DomainStateView state = DomainStateView.of(entity);
		int skillDomain = state.skillDomain();
		return skillDomain > 0 ? skillDomain : state.selectedDomain();
	}

	private record State(int domainId, boolean nativeSureHitScope,
			@Nullable LevelAccessor executionWorld, int depth) {

		State withDepth(int depth) {
			return new State(this.domainId(), this.nativeSureHitScope(),
					this.executionWorld(), depth);
		}

	}

}
