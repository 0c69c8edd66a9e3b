/*
 * Computes a divisor from the ZONE mob effect. It returns 1.0 when the effect is absent, and the
 * Player overload delegates to the LivingEntity version.
 */
package com.miravio.jja.util;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class JjaZoneChargeDivisor {
	private JjaZoneChargeDivisor() {}

	public static double get(LivingEntity livingEntity) {
		MobEffectInstance zoneEffect = livingEntity.m_21124_((MobEffect) JujutsucraftModMobEffects.ZONE.get());
		if (zoneEffect == null) {
			return 1.0D;
		}

		// Amplifier 0 gives 1.2 and amplifier 2 gives 1.4, so the result grows by 0.1 per level.
		return 1.2D + 0.1D * (double) zoneEffect.m_19564_();
	}

	public static double get(Player player) {
		return get((LivingEntity) player);
	}
}
