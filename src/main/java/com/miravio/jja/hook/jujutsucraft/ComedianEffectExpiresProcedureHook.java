/*
 * Extends the Takaba technique check so it also passes when the runtime API reports that the
 * entity holds curse technique 17.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.minecraft.world.entity.Entity;

public final class ComedianEffectExpiresProcedureHook {
	
	private static final int TAKABA_TECHNIQUE_ID = 17;
	
	private ComedianEffectExpiresProcedureHook() {
	}
	
	public static boolean hasTakabaTechnique(Entity entity, boolean original) {
		// An original true result skips the runtime API call.
		return original || JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(entity, TAKABA_TECHNIQUE_ID);
	}
}
