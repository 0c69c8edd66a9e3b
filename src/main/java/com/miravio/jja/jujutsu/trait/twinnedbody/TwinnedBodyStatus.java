/*
 * Exposes a public facade over TwinnedBodyRuntimeStateAccess for marking, clearing and checking
 * the twinned-body mark on an entity. It also records and checks whether the combat echo was
 * consumed at a given game time. Each method passes its arguments straight through, so the rules
 * live in the access class.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import net.minecraft.world.entity.Entity;

public final class TwinnedBodyStatus {

	private TwinnedBodyStatus() {
	}

	public static boolean isMarked(final Entity entity) {
		return TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(entity);
	}

	public static void mark(final Entity entity) {
		TwinnedBodyRuntimeStateAccess.markTwinnedBody(entity);
	}

	public static void clear(final Entity entity) {
		TwinnedBodyRuntimeStateAccess.clearTwinnedBody(entity);
	}

	public static boolean isCombatEchoConsumed(final Entity entity, final long gameTime) {
		return TwinnedBodyRuntimeStateAccess.isCombatEchoConsumed(entity, gameTime);
	}

	public static void markCombatEchoConsumed(final Entity entity, final long gameTime) {
		TwinnedBodyRuntimeStateAccess.markCombatEchoConsumed(entity, gameTime);
	}
}
