/*
 * Passes the summoner and the new summon to JjaTechniqueApi, which initializes the Bathynomus
 * summon for that source.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class SummonBathynomusProcedureHook {
	private SummonBathynomusProcedureHook() {}

	public static void initializeSummon(Entity source, Entity summon) {
		JjaTechniqueApi.initializeDagonBathynomusSummon(source, summon);
	}
}
