/*
 * Strengthens a Comedian effect that a living entity already has, and never adds a new one. The
 * effect is re-applied with 1000 more ticks of duration, capped at 6000, and one more amplifier
 * level, capped at 4. The last three settings are kept as they were. Nothing happens for
 * non-living entities, when `living.m_9236_().m_5776_()` is true, or when the effect is absent.
 */
package com.miravio.jja.feature.jja.technique.family.takaba;

import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Extends and strengthens an already-applied Comedian effect, up to fixed caps. */
public final class TakabaComedianRecoveryService {
	private static final int RECOVERY_DURATION_TICKS = 20 * 50;
	private static final int MAX_DURATION_TICKS = 6000;
	private static final int MAX_AMPLIFIER = 4;

	private TakabaComedianRecoveryService() {
	}

	public static void recoverExistingComedian(Entity entity) {
		if (!(entity instanceof LivingEntity living) || living.m_9236_().m_5776_())
			return;

		MobEffectInstance current = living.m_21124_((MobEffect) JujutsucraftModMobEffects.COMEDIAN.get());
		if (current == null)
			return;

		// For example, a duration of 5500 becomes min(6000, 6500) = 6000, and amplifier 4 stays at
		// 4, so repeated calls level off at the caps.
		living.m_7292_(new MobEffectInstance(Objects.requireNonNull(current.m_19544_()),
				Math.min(MAX_DURATION_TICKS, current.m_19557_() + RECOVERY_DURATION_TICKS),
				Math.min(MAX_AMPLIFIER, current.m_19564_() + 1),
				current.m_19571_(),
				current.m_19572_(),
				current.m_19575_()));
	}
}
