/*
 * Keeps per-thread depth counters for six damage flags, so code deep inside a hit can ask whether
 * it runs under a soul attack, domain sure hit, continuous technique hit, cooldown bypass,
 * knockback suppression or ignored guard. Each enter method raises a counter and returns a Scope
 * whose close lowers it, and a flag is active while its counter is above zero. Scopes should be
 * closed in reverse order on the same thread, which ScopeGroup does for a batch.
 */
package com.miravio.jja.feature.combat.damage;

import javax.annotation.Nullable;

public final class JjaDamageContext {
	/**
	 * Each counter is null when unset and is removed rather than left at zero, so a thread keeps
	 * no entry once all its scopes close.
	 */
	private static final ThreadLocal<Integer> SOUL_ATTACK_DEPTH = new ThreadLocal<>();
	private static final ThreadLocal<Integer> DOMAIN_SURE_HIT_DEPTH = new ThreadLocal<>();
	private static final ThreadLocal<Integer> CONTINUOUS_TECHNIQUE_HIT_DEPTH = new ThreadLocal<>();
	private static final ThreadLocal<Integer> VANILLA_DAMAGE_COOLDOWN_BYPASS_DEPTH = new ThreadLocal<>();
	private static final ThreadLocal<Integer> VANILLA_HURT_KNOCKBACK_SUPPRESSION_DEPTH = new ThreadLocal<>();
	private static final ThreadLocal<Integer> IGNORE_GUARD_DAMAGE_DEPTH = new ThreadLocal<>();

	private JjaDamageContext() {
	}

	public static Scope enterSoulAttack(boolean value) {
		return enter(SOUL_ATTACK_DEPTH, value);
	}

	public static Scope enterDomainSureHit(boolean value) {
		return enter(DOMAIN_SURE_HIT_DEPTH, value);
	}

	public static Scope enterContinuousTechniqueHit(boolean value) {
		return enter(CONTINUOUS_TECHNIQUE_HIT_DEPTH, value);
	}

	public static Scope enterVanillaDamageCooldownBypass(boolean value) {
		return enter(VANILLA_DAMAGE_COOLDOWN_BYPASS_DEPTH, value);
	}

	public static Scope enterVanillaHurtKnockbackSuppression(boolean value) {
		return enter(VANILLA_HURT_KNOCKBACK_SUPPRESSION_DEPTH, value);
	}

	public static Scope enterIgnoreGuardDamage(boolean value) {
		return enter(IGNORE_GUARD_DAMAGE_DEPTH, value);
	}

	public static boolean isSoulAttackActive() {
		return isActive(SOUL_ATTACK_DEPTH);
	}

	public static boolean isDomainSureHitActive() {
		return isActive(DOMAIN_SURE_HIT_DEPTH);
	}

	public static boolean isContinuousTechniqueHitActive() {
		return isActive(CONTINUOUS_TECHNIQUE_HIT_DEPTH);
	}

	public static boolean isVanillaDamageCooldownBypassActive() {
		return isActive(VANILLA_DAMAGE_COOLDOWN_BYPASS_DEPTH);
	}

	public static boolean isVanillaHurtKnockbackSuppressionActive() {
		return isActive(VANILLA_HURT_KNOCKBACK_SUPPRESSION_DEPTH);
	}

	public static boolean isIgnoreGuardDamageActive() {
		return isActive(IGNORE_GUARD_DAMAGE_DEPTH);
	}

	// Nested scopes are counted per thread; inactive requests get a no-op scope.
	private static Scope enter(ThreadLocal<Integer> store, boolean value) {
		// A false request leaves the counter untouched, so callers can pass a condition and still
		// close the result unconditionally. Entering twice sets the count to 1, then to 2.
		if (!value)
			return Scope.NOOP;
		Integer current = store.get();
		store.set(current == null ? 1 : current + 1);
		return new Scope(store);
	}

	private static boolean isActive(ThreadLocal<Integer> store) {
		Integer current = store.get();
		return current != null && current > 0;
	}

	public static final class Scope implements AutoCloseable {
		/**
		 * Has no store, so closing it never touches any counter.
		 */
		private static final Scope NOOP = new Scope(null);

		private final ThreadLocal<Integer> store;
		private boolean closed;

		private Scope(@Nullable ThreadLocal<Integer> store) {
			this.store = store;
		}

		@Override
		public void close() {
			// The closed flag makes a second close a no-op. With a count of 2, one close leaves 1
			// and the flag stays active, and closing that same scope again still leaves 1.
			if (closed || store == null)
				return;
			closed = true;
			Integer current = store.get();
			// At 1 or below the entry is removed, so isActive reads null and reports inactive.
			if (current == null || current <= 1) {
				store.remove();
			} else {
				store.set(current - 1);
			}
		}
	}

	public static final class ScopeGroup implements AutoCloseable {
		private final Scope[] scopes;

		public ScopeGroup(Scope... scopes) {
			// The array is copied, so later changes to the caller's array do not change what gets
			// closed, and a null array gives an empty group.
			this.scopes = scopes == null ? new Scope[0] : scopes.clone();
		}

		@Override
		public void close() {
			// Closes from last to first, the reverse of the order the scopes were passed in, and
			// skips null entries.
			for (int i = scopes.length - 1; i >= 0; i--) {
				Scope scope = scopes[i];
				if (scope != null) {
					scope.close();
				}
			}
		}
	}
}
