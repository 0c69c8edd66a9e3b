/*
 * Spawns extra cockroach entities beside an original one, with the count scaled by the owner's
 * Strength effect. The multiplier is the amplifier plus one, or 1 without Strength, and one fewer
 * copies than that are made. Each copy is jittered around the original, takes its facing, is set
 * up against the owner, gets the original's persistent data and is then added to the level.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.kurourushi;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class KurourushiCockroachWaveService {
	public static final double HORIZONTAL_JITTER = 0.35D;
	public static final double VERTICAL_JITTER = 0.15D;

	private KurourushiCockroachWaveService() {}

	public static void spawnAdditionalCockroaches(ServerLevel level, @Nullable Entity owner, @Nullable Entity original) {
		// A null owner is allowed here, but it gives a multiplier of 1 and so no copies.
		if (level == null || original == null) {
			return;
		}
		// Example: Strength amplifier 1 gives multiplier 2 and one copy; amplifier 0 gives
		// multiplier 1 and no copies.
		int copies = resolveStrengthMultiplier(owner) - 1;
		for (int i = 0; i < copies; i++) {
			spawnCopy(level, owner, original);
		}
	}

	public static int resolveStrengthMultiplier(@Nullable Entity owner) {
		if (owner instanceof LivingEntity living) {
			MobEffectInstance strength = living.m_21124_(MobEffects.f_19600_);
			return resolveStrengthMultiplier(strength != null,
					strength == null ? 0 : strength.m_19564_());
		}
		return 1;
	}

	public static int resolveStrengthMultiplier(boolean hasStrength, int amplifier) {
		// Math.max keeps the result at least 1, so amplifier -3 still gives 1.
		return hasStrength ? Math.max(amplifier + 1, 1) : 1;
	}

	private static void spawnCopy(ServerLevel level, @Nullable Entity owner, Entity original) {
		Entity copy = JjcEntityTypes.get(JjcEntityType.COCKROACHES).m_20615_(level);
		// If the entity cannot be created, this copy is skipped.
		if (copy == null) {
			return;
		}
		RandomSource random = level.m_213780_();
		double x = original.m_20185_() + jitter(random, HORIZONTAL_JITTER);
		double y = original.m_20186_() + jitter(random, VERTICAL_JITTER);
		double z = original.m_20189_() + jitter(random, HORIZONTAL_JITTER);
		copy.m_7678_(x, y, z, original.m_146908_(), original.m_146909_());
		copy.m_5616_(original.m_146908_());
		copy.m_5618_(original.m_146908_());
		// The previous-rotation fields are set to match the current ones so the first tick starts
		// from the same facing.
		copy.f_19859_ = copy.m_146908_();
		copy.f_19860_ = copy.m_146909_();
		if (copy instanceof LivingEntity livingCopy) {
			livingCopy.f_20886_ = livingCopy.m_146908_();
			livingCopy.f_20884_ = livingCopy.m_146908_();
		}
		if (owner != null) {
			JjcTechniqueRuntime.initializeRangedTechnique(owner, copy);
		}
		// The original's data is merged after ranged-technique setup, so it is written last.
		CompoundTag originalData = original.getPersistentData().m_6426_();
		copy.getPersistentData().m_128391_(originalData);
		level.m_7967_(copy);
	}

	private static double jitter(RandomSource random, double radius) {
		// Maps a value in [0,1) onto [-radius, radius); for example, 0.75 with radius 0.35 gives
		// 0.175.
		return (random.m_188500_() * 2.0D - 1.0D) * radius;
	}
}
