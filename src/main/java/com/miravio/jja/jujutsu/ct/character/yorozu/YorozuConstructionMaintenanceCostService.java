/*
 * Computes a per-tick cursed energy drain while the Prayer Song effect is active and queues it
 * with the accounting service. Each active construction adds the shared Prayer Song formula
 * applied to its own weight. A tick that resolves to zero drain queues nothing.
 */
package com.miravio.jja.jujutsu.ct.character.yorozu;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.activation.cost.PrayerSongMaintenanceCostRules;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Yorozu Prayer Song construction maintenance cost.
 *
 * <p>Liquid Metal, Insect Armor and True Sphere are weighted separately,
 * each passed through the shared Prayer Song formula, then summed.
 */
public final class YorozuConstructionMaintenanceCostService {

	private static final double LIQUID_METAL_DRAIN_WEIGHT = 1.0;
	private static final double INSECT_ARMOR_DRAIN_WEIGHT = 2.0;
	/**
	 * The weights feed resolveWeightedDrain, so a heavier construction costs more only as far as
	 * that formula scales with weight.
	 */
	private static final double TRUE_SPHERE_DRAIN_WEIGHT = 3.0;

	private YorozuConstructionMaintenanceCostService() {
	}

	/**
	 * Queues the combined Prayer Song construction drain for one tick.
	 */
	public static void onPrayerSongActiveTick(Entity entity) {
		double drain = resolveDrainPerTick(entity);
		// With a drain of zero or less, no player state is looked up and nothing is queued.
		if (drain <= 0) return;
		JjcPlayerState playerVariables = JjcPlayerStates.find(entity);
		JjaCEAccountingService.queueRawSpend(playerVariables, drain);
	}

	static double resolveDrainPerTick(Entity entity) {
		// livingEntity stays in scope after this if, because the else branch always returns.
		if (entity instanceof LivingEntity livingEntity && livingEntity.m_6084_()) {
			// When m_5776_ holds there is no drain, so only the other side queues spending.
			if (livingEntity.m_9236_().m_5776_()) return 0.0;
			if (!livingEntity.m_21023_(JjcEffects.get(JjcEffect.PRAYER_SONG))) return 0.0;
		} else {
			return 0.0;
		}

		// The three checks are independent. With all three constructions active, the drain is
		// resolveWeightedDrain(1.0) + resolveWeightedDrain(2.0) + resolveWeightedDrain(3.0).
		double drain = 0.0;
		if (JjcTechniqueLogic.locateLiquidMetal(livingEntity.m_9236_(), livingEntity)) {
			drain += PrayerSongMaintenanceCostRules.resolveWeightedDrain(LIQUID_METAL_DRAIN_WEIGHT);
		}
		if (livingEntity.m_21023_(JjcEffects.get(JjcEffect.INSECT_ARMOR_TECHNIQUE))) {
			drain += PrayerSongMaintenanceCostRules.resolveWeightedDrain(INSECT_ARMOR_DRAIN_WEIGHT);
		}
		if (JjcTechniqueLogic.locateTrueSphere(livingEntity.m_9236_(), livingEntity)) {
			drain += PrayerSongMaintenanceCostRules.resolveWeightedDrain(TRUE_SPHERE_DRAIN_WEIGHT);
		}
		return drain;
	}
}
