/*
 * Hands a newly created fish summon and its owner to the technique API's Dagon fish initializer.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class DagonFish2ProcedureHook {
	private DagonFish2ProcedureHook() {
	}

	public static void initializeSummon(Entity owner, Entity summon) {
		JjaTechniqueApi.initializeDagonFishSummon(owner, summon);
	}
}
