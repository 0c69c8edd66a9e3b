/*
 * Holds a replaceable predicate that decides whether an entity's CE recovery is suspended; by
 * default it is never suspended.
 */
package com.miravio.jja.jujutsu.ce;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

public final class CERecoveryPolicy {
	private static Predicate<Entity> recoverySuspended = entity -> false;

	private CERecoveryPolicy() {
	}

	public static void installRecoverySuspendedTest(Predicate<Entity> value) {
		recoverySuspended = Objects.requireNonNull(value, "value");
	}

	static boolean isRecoverySuspended(Entity entity) {
		// A null entity never reaches the predicate and is never suspended.
		return entity != null && recoverySuspended.test(entity);
	}
}
