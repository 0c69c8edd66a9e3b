/*
 * Computes a per-tick cursed energy drain for an entity under the Prayer Song effect and queues it
 * as a spend. onPrayerSongActiveTick asks resolveDrainPerTick for the amount. That method adds one
 * weighted drain for each active construction it finds: liquid metal, the insect armor effect and
 * a true sphere. An ineligible entity, or one with no construction, yields zero and spends
 * nothing.
 */
package com.miravio.jja.feature.jja.technique.family.yorozu;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.jja.technique.shared.cost.PrayerSongMaintenanceCostRules;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.LocateLiquidMetalProcedure;
import net.mcreator.jujutsucraft.procedures.LocateTrueSphereProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class YorozuConstructionMaintenanceCostService {
	/**
	 * Weights passed to PrayerSongMaintenanceCostRules.resolveWeightedDrain, so a true sphere is
	 * weighted three times as much as liquid metal.
	 */
	private static final double LIQUID_METAL_DRAIN_WEIGHT = 1.0D;
	private static final double INSECT_ARMOR_DRAIN_WEIGHT = 2.0D;
	private static final double TRUE_SPHERE_DRAIN_WEIGHT = 3.0D;

	private YorozuConstructionMaintenanceCostService() {
	}

	public static void onPrayerSongActiveTick(Entity entity) {
		double drain = resolveDrainPerTick(entity);
		// Returning early on zero means no player variables are fetched and no spend is queued.
		if (drain <= 0.0D) {
			return;
		}
		JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		JjaCurseEnergyApi.queueRawSpend(playerVariables, drain);
	}

	static double resolveDrainPerTick(Entity entity) {
		// Non-living, dead or client-side entities, and entities without Prayer Song, cost
		// nothing.
		if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_6084_() || livingEntity.m_9236_().m_5776_()
				|| !livingEntity.m_21023_(JujutsucraftModMobEffects.PRAYER_SONG.get())) {
			return 0.0D;
		}

		// The three checks are independent, so costs stack: with liquid metal and a true sphere
		// both present, the result is resolveWeightedDrain(1.0) plus resolveWeightedDrain(3.0).
		double drain = 0.0D;
		if (LocateLiquidMetalProcedure.execute(livingEntity.m_9236_(), livingEntity)) {
			drain += PrayerSongMaintenanceCostRules.resolveWeightedDrain(LIQUID_METAL_DRAIN_WEIGHT);
		}
		if (livingEntity.m_21023_(JujutsucraftModMobEffects.INSECT_ARMOR_TECHNIQUE.get())) {
			drain += PrayerSongMaintenanceCostRules.resolveWeightedDrain(INSECT_ARMOR_DRAIN_WEIGHT);
		}
		if (LocateTrueSphereProcedure.execute(livingEntity.m_9236_(), livingEntity)) {
			drain += PrayerSongMaintenanceCostRules.resolveWeightedDrain(TRUE_SPHERE_DRAIN_WEIGHT);
		}
		return drain;
	}
}
