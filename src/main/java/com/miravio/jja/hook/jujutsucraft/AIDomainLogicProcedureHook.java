/*
 * Lets the RCT API decide whether a non-player's domain attempt in the domain logic AI is
 * suppressed.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.rct.JjaRctApi;

import net.minecraft.world.entity.Entity;

public final class AIDomainLogicProcedureHook {
	private AIDomainLogicProcedureHook() {
	}

	public static boolean shouldSuppressNonPlayerDomainAttempt(Entity entity) {
		return JjaRctApi.shouldSuppressNonPlayerDomainAttempt(entity);
	}
}
