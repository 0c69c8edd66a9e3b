/*
 * Decides whether the key-release procedure should skip removing an effect.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

public final class KeyReverseCursedTechniqueOnKeyReleasedProcedureAdapter {
	private KeyReverseCursedTechniqueOnKeyReleasedProcedureAdapter() {
	}

	public static boolean shouldSuppressRctRemoval(LivingEntity livingEntity, MobEffect effect) {
		// Only the reverse cursed technique effect can be kept, because any other effect returns
		// false before the support check runs; the support check is given true as its starting
		// value.
		return effect == JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get()
				&& JjcRCTKeyAdapterSupport.shouldSuppressRemoval(livingEntity, true);
	}
}
