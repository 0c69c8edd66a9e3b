package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.JjcGameRules;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * CE bookkeeping on the JJC player state. Spends are queued raw as a negative
 * PlayerCursePowerChange and priced by technique efficiency when they are read or settled.
 */
public final class JjaCEAccountingService {
	private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";

	private JjaCEAccountingService() {
	}

	@Nullable
	public static JjcPlayerState resolvePlayerVariables(@Nullable Entity entity) {
		return JjcPlayerStates.find(entity);
	}

	/**
	 * Players report their power less the priced pending spend, never below 0. Entities without a
	 * player state report the fallback.
	 */
	public static double resolveEffectivePower(@Nullable Entity entity, double fallback) {
		JjcPlayerState state = entity instanceof Player ? resolvePlayerVariables(entity) : null;
		if (state == null) {
			return fallback;
		}
		double pending = Math.min(0.0D, state.PlayerCursePowerChange);
		return Math.max(0.0D, state.PlayerCursePower + resolveAdjustedQueuedChange(entity, state, pending));
	}

	public static boolean hasEffectivePower(@Nullable Entity entity) {
		return entity != null && resolveEffectivePower(entity, 0.0D) > 0.0D;
	}

	/**
	 * Non-positive or non-finite costs are returned as given.
	 */
	public static double resolveAdjustedSpendCost(@Nullable Entity entity, @Nullable JjcPlayerState state, double rawCost) {
		if (!(rawCost > 0.0D) || !Double.isFinite(rawCost) || state == null) {
			return rawCost;
		}
		return rawCost * resolveEfficiencyMultiplier(entity, state);
	}

	/**
	 * Only the spend part (a negative change) is priced; gains pass through.
	 */
	public static double resolveAdjustedQueuedChange(@Nullable Entity entity, @Nullable JjcPlayerState state, double queuedChange) {
		return queuedChange < 0.0D ? -resolveAdjustedSpendCost(entity, state, -queuedChange) : queuedChange;
	}

	/**
	 * Queues a raw spend and writes it back. Null states and non-positive amounts queue nothing.
	 */
	public static void queueRawSpend(@Nullable JjcPlayerState state, double spentAmount) {
		if (state == null || !(spentAmount > 0.0D) || !Double.isFinite(spentAmount)) {
			return;
		}
		state.PlayerCursePowerChange -= spentAmount;
		state.commit();
	}

	/**
	 * Adds power up to the maximum. Whatever would pass the maximum is offered to the CE reserve
	 * first.
	 */
	public static void addPower(@Nullable Entity entity, @Nullable JjcPlayerState state, double amount) {
		if (state == null || !(amount > 0.0D) || !Double.isFinite(amount)) {
			return;
		}
		double before = state.PlayerCursePower;
		double projected = before + amount;
		CEReserveAccess.captureOverflow(entity, state, before, projected);
		double cap = Math.max(before, state.PlayerCursePowerMAX);
		state.PlayerCursePower = Math.min(projected, cap);
		state.commit();
	}

	public static void addPowerAndSync(@Nullable Entity entity, @Nullable JjcPlayerState state, double amount) {
		addPower(entity, state, amount);
		if (entity != null && state != null) {
			state.syncPlayerVariables(entity);
		}
	}

	/**
	 * Recomputes the former power from the talent pool (when pool scaling is on and the entity has
	 * a pool) and the maximum from it, then syncs. Power above a lowered maximum is cut back.
	 */
	public static void refreshPlayerCEFormer(@Nullable Entity entity) {
		JjcPlayerState state = resolvePlayerVariables(entity);
		if (state == null) {
			return;
		}
		int pool = CursedEnergyTalentContext.cePool(entity);
		if (CEScalingConfig.isCEPoolScalingEnabled() && pool > 0) {
			double progress = CEScalingRules.resolveBaseTechniqueEfficiencyProgress(state.PlayerTechniqueUsedNumber, upgradeDifficulty(entity));
			state.PlayerCursePowerFormer = pool * (1.0D + progress);
		}
		MobEffectInstance sukuna = sukunaEffect(entity);
		state.PlayerCursePowerMAX = CEScalingRules.resolvePlayerCEMax(
				state.PlayerCurseTechnique,
				state.PlayerCurseTechnique2,
				state.PlayerCursePowerFormer,
				state.PlayerLevel,
				sukuna != null,
				sukuna == null ? 0 : sukuna.m_19564_());
		state.PlayerCursePower = Math.min(state.PlayerCursePower, state.PlayerCursePowerMAX);
		state.commit();
		state.syncPlayerVariables(entity);
	}

	/**
	 * Body items of JJC's own cursed spirits are kept through respawn.
	 */
	public static boolean isTrackedCursedSpiritBodyItem(@Nullable ResourceLocation bodyItemId) {
		return bodyItemId != null && JUJUTSUCRAFT_NAMESPACE.equals(bodyItemId.m_135827_());
	}

	static double resolveEfficiencyMultiplier(@Nullable Entity entity, JjcPlayerState state) {
		return CEScalingRules.resolveBaseTechniqueEfficiencyMultiplier(
				state.PlayerTechniqueUsedNumber,
				upgradeDifficulty(entity),
				CEScalingConfig.isCEEfficiencyScalingEnabled());
	}

	private static int upgradeDifficulty(@Nullable Entity entity) {
		return entity == null ? 0 : JjcGameRules.upgradeDifficulty(entity.m_9236_());
	}

	@Nullable
	private static MobEffectInstance sukunaEffect(@Nullable Entity entity) {
		if (!(entity instanceof LivingEntity living)) {
			return null;
		}
		MobEffect effect = JjcEffects.get(JjcEffect.SUKUNA_EFFECT);
		return effect == null ? null : living.m_21124_(effect);
	}
}
