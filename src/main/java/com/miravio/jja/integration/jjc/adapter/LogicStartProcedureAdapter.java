/*
 * Entry point for the technique-start procedure that forwards to LogicStartAdapterSupport.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

public final class LogicStartProcedureAdapter {
	private LogicStartProcedureAdapter() {
	}

	public static boolean applyPlayerTechniqueStartRules(Entity source, boolean originalResult) {
		return LogicStartAdapterSupport.applyPlayerTechniqueStartRules(source, originalResult);
	}

	public static boolean resolveTechniqueStartEffectCheck(Entity source, MobEffect effect, boolean originalResult) {
		// The effect is compared by identity against the registered cooldown and
		// domain-amplification effects. Any other effect gives two false flags, so originalResult
		// comes back unchanged.
		return LogicStartAdapterSupport.resolveEffectCheck(source,
				effect == JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
				effect == JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get(), originalResult);
	}

}
