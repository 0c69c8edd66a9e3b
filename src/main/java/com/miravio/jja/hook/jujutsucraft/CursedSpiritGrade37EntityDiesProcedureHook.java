/*
 * Pass-through hook that gives the world and the x, y and z coordinates straight to
 * TwinnedBodyDropChance.rollAndSpawn, with no checks of its own.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyDropChance;

import net.minecraft.world.level.LevelAccessor;

public final class CursedSpiritGrade37EntityDiesProcedureHook {
	private CursedSpiritGrade37EntityDiesProcedureHook() {
	}

	public static void rollTwinnedBodyDrop(LevelAccessor world, double x, double y, double z) {
		TwinnedBodyDropChance.rollAndSpawn(world, x, y, z);
	}
}
