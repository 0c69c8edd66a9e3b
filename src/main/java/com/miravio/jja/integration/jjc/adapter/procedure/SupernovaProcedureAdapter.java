/*
 * Lets ChosoBloodOrbRuntime decide which entities count as blood ball candidates for Supernova. It
 * is given the world, the casting player and the list the procedure gathered itself.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.choso.ChosoBloodOrbRuntime;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

@SuppressWarnings("unused")
public final class SupernovaProcedureAdapter {
	private SupernovaProcedureAdapter() {}

	public static List<Entity> resolveBloodBallCandidates(LevelAccessor world, Entity player, List<Entity> vanilla) {
		return ChosoBloodOrbRuntime.resolveSupernovaCandidates(world, player, vanilla);
	}
}
