/*
 * Keeps a per-thread stack of slash passes, each holding an owner, its sure-hit targets and its
 * skill. enter saves the owner's attack origin, writes a domain origin with the skill and the
 * owner's id, marks domain execution and pushes the state. Scope.close undoes these steps in
 * reverse. Queries read only the top state. Knockback suppression and the damage cooldown bypass
 * apply whenever any scope is open on the thread, whatever its owner. Scopes must close in the
 * reverse order of entry, as try-with-resources ensures.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.AttackOriginPersistence;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Tracks the active domain slash pass per thread: its owner, sure-hit targets and
 * skill, with the owner's attack origin restored when the scope closes.
 */
public final class MalevolentShrineSlashExecutionScope {
	private static final ThreadLocal<Deque<State>> STATES = ThreadLocal.withInitial(ArrayDeque::new);

	private MalevolentShrineSlashExecutionScope() {
	}

	public static Scope enter(Entity owner, List<? extends Entity> targets, int skillId) {
		AttackOriginPersistence.Snapshot snapshot = AttackOrigin.capture(owner);
		AttackOrigin.write(owner, JjaTechniqueAttackOrigin.DOMAIN, skillId, owner.m_20148_());
		AttackExecution.enterDomain(owner);
		// The targets are copied, so later changes to the caller's list do not affect the pass.
		// List.copyOf rejects null elements.
		STATES.get().push(new State(owner, List.copyOf(targets), skillId));
		return new Scope(owner, snapshot);
	}

	public static final class Scope implements AutoCloseable {
		private final Entity owner;
		private final AttackOriginPersistence.Snapshot snapshot;
		private boolean closed;

		private Scope(Entity owner, AttackOriginPersistence.Snapshot snapshot) {
			this.owner = owner;
			this.snapshot = snapshot;
		}

		@Override
		public void close() {
			// The closed flag makes a second close a no-op, so it cannot pop another scope's
			// state.
			if (this.closed) {
				return;
			}
			this.closed = true;
			// This pops whatever is on top. Closing scopes out of order would remove another
			// pass's state while restoring this owner's origin.
			STATES.get().pop();
			if (STATES.get().isEmpty()) {
				STATES.remove();
			}
			AttackExecution.exitDomain(this.owner);
			AttackOrigin.restore(this.owner, this.snapshot);
		}
	}

	public static boolean isActive(@Nullable Entity owner) {
		State state = current();
		return state != null && state.owner() == owner;
	}

	static boolean isActive(@Nullable Entity owner, @Nullable Entity target) {
		State state = current();
		// Target membership is checked with equals against the copied list.
		return state != null && state.owner() == owner && state.targets().contains(target);
	}

	public static int currentSkill(@Nullable Entity owner) {
		State state = current();
		return state != null && state.owner() == owner ? state.skillId() : 0;
	}

	public static DamageExecutionContext.Scope enterDamageCooldownBypass() {
		return DamageExecutionContext.enterVanillaDamageCooldownBypass(current() != null);
	}

	public static boolean shouldSuppressKnockback() {
		return current() != null;
	}

	@Nullable
	public static <T extends Entity> List<T> resolveTargets(Entity owner, Class<T> entityClass,
			Predicate<? super T> predicate) {
		State state = current();
		if (state == null || state.owner() != owner) {
			// Returning null signals that no scope exists for this owner, which is distinct from
			// an empty target list.
			return null;
		}
		return state.targets().stream().filter(entityClass::isInstance).map(entityClass::cast).filter(predicate)
				.toList();
	}

	@Nullable
	private static State current() {
		Deque<State> states = STATES.get();
		return states.isEmpty() ? null : states.peek();
	}

	private record State(Entity owner, List<? extends Entity> targets, int skillId) {
	}
}
