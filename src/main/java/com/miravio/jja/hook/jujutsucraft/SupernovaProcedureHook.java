/*
 * Lets JjaTechniqueApi pick the blood ball candidates for the source in the world. Its list is
 * returned in place of the one the procedure gathered.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class SupernovaProcedureHook {
	private SupernovaProcedureHook() {}

	public static List<Entity> resolveBloodBallCandidates(LevelAccessor world, Entity source, List<Entity> bloodBalls) {
		return JjaTechniqueApi.resolveSupernovaBloodBallCandidates(world, source, bloodBalls);
	}
}
