/*
 * Public hook that marks a defender for the Mahoraga just-guard branch for as long as a returned
 * scope stays open.
 */
package com.miravio.jja.combat.guard;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** External Mahoraga hook for a scoped, Just Guard-only defender probe. */
public final class MahoragaJustGuard {
	private MahoragaJustGuard() {
	}

	public static Scope enter(@Nullable Entity defender) {
		MahoragaJustGuardProbe.Scope scope = MahoragaJustGuardProbe.enter(defender);
		// Wraps the internal scope through a method reference, so callers get a close() that
		// throws no checked exception and suits try-with-resources.
		return scope::close;
	}

	public static boolean isActive(@Nullable Entity defender) {
		return MahoragaJustGuardProbe.isActive(defender);
	}

	@FunctionalInterface
	public interface Scope extends AutoCloseable {
		@Override
		void close();
	}
}
