package com.miravio.jja.jujutsu.ct.jjc.character.kugisaki;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * While a hairpin resolves, JJC's attack targeting for that attacker only takes the candidates
 * the hairpin accepts (the entities carrying its nails). Other attackers are not affected.
 */
public final class KugisakiHairpinTargetingContext {
	private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();

	private KugisakiHairpinTargetingContext() {
	}

	/**
	 * Opens the scope for the attacker; closing it restores the previous one.
	 */
	public static Scope open(Entity attacker, Predicate<Entity> acceptedTarget) {
		Scope scope = new Scope(attacker, acceptedTarget, ACTIVE.get());
		ACTIVE.set(scope);
		return scope;
	}

	public static boolean shouldRejectCandidate(@Nullable Entity attacker, @Nullable Entity candidate) {
		Scope scope = ACTIVE.get();
		return scope != null && attacker != null && attacker == scope.attacker
			&& (candidate == null || !scope.acceptedTarget.test(candidate));
	}

	public static final class Scope implements AutoCloseable {
		private final Entity attacker;
		private final Predicate<Entity> acceptedTarget;
		@Nullable
		private final Scope previous;

		private Scope(Entity attacker, Predicate<Entity> acceptedTarget, @Nullable Scope previous) {
			this.attacker = attacker;
			this.acceptedTarget = acceptedTarget;
			this.previous = previous;
		}

		@Override
		public void close() {
			if (this.previous == null) {
				ACTIVE.remove();
			} else {
				ACTIVE.set(this.previous);
			}
		}
	}
}
