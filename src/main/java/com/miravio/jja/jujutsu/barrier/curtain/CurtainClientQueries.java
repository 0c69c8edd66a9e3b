/*
 * Keeps one swappable pass-through check for the shell. Until install is called, the default
 * denies every entity. The field is volatile, so a query installed on one thread is seen by
 * readers on other threads.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/** Installable client-side collision query so common shape code does not touch rendering state. */
public final class CurtainClientQueries {
	private static volatile PassThroughQuery passThroughQuery = (entity, pos) -> false;

	private CurtainClientQueries() {}

	public static void install(PassThroughQuery query) {
		passThroughQuery = Objects.requireNonNull(query, "query");
	}

	public static boolean canLocalPlayerPassThroughShell(Entity entity, BlockPos pos) {
		return passThroughQuery.canPass(entity, pos);
	}

	@FunctionalInterface
	public interface PassThroughQuery {
		boolean canPass(Entity entity, BlockPos pos);
	}
}
