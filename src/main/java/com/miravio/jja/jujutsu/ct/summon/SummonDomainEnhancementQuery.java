/*
 * Holds a replaceable resolver for whether domain enhancement forces a player's summons for a
 * technique. Until install supplies another resolver, the default returns 0, so shouldForce is
 * false; any nonzero result counts as true.
 */
package com.miravio.jja.jujutsu.ct.summon;

import java.util.Objects;
import java.util.function.ToIntBiFunction;

import net.minecraft.server.level.ServerPlayer;

public final class SummonDomainEnhancementQuery {
	private static ToIntBiFunction<ServerPlayer, Integer> resolver =
			(player, techniqueId) -> 0;

	private SummonDomainEnhancementQuery() {}

	public static void install(ToIntBiFunction<ServerPlayer, Integer> value) {
		// A null resolver throws NullPointerException and leaves the current one in place.
		resolver = Objects.requireNonNull(value, "resolver");
	}

	static boolean shouldForce(ServerPlayer player, int techniqueId) {
		return resolver.applyAsInt(player, techniqueId) != 0;
	}
}
