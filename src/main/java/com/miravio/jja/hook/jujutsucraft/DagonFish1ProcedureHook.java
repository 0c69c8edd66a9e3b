/*
 * Hands a newly created small fish summon and its owner to the technique API's small fish
 * initializer.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class DagonFish1ProcedureHook {
	private DagonFish1ProcedureHook() {
	}

	public static void initializeSummon(Entity owner, Entity summon) {
		JjaTechniqueApi.initializeDagonSmallFishSummon(owner, summon);
	}
}
