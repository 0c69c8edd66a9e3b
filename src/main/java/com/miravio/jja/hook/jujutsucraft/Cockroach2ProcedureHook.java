/*
 * Wraps adding a cockroach wave entity so the original add runs first and the wave service then
 * spawns additional cockroaches.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.kurourushi.KurourushiCockroachWaveService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class Cockroach2ProcedureHook {
	
	private Cockroach2ProcedureHook() {
	}
	
	public static boolean addFreshCockroachWaveEntity(ServerLevel serverLevel, Entity owner, Entity cockroach, Operation<Boolean> original) {
		// The original add result is returned unchanged, and the extra cockroaches are spawned
		// even when that add returned false.
		boolean added = original.call(serverLevel, cockroach);
		KurourushiCockroachWaveService.spawnAdditionalCockroaches(serverLevel, owner, cockroach);
		return added;
	}
}
