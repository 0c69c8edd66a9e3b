package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.jujutsu.ce.state.CursedEnergyStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Settles the JJC player tick: the queued CE change and natural recovery. Recovery is paid in
 * whole units; the fraction is carried over in the cursed energy state.
 */
public final class PlayerTickCESettlementService {
	/**
	 * Recovery share while the entity is hurt.
	 */
	private static final double HURT_RECOVERY_SCALE = 0.5D;

	private PlayerTickCESettlementService() {
	}

	/**
	 * Prices the queued spend by technique efficiency. Gains that would pass the maximum are
	 * offered to the CE reserve.
	 */
	public static double settleQueuedSpend(@Nullable Entity entity, @Nullable JjcPlayerState state, double nativeQueuedChange) {
		if (state == null) {
			return nativeQueuedChange;
		}
		double adjusted = JjaCEAccountingService.resolveAdjustedQueuedChange(entity, state, nativeQueuedChange);
		if (adjusted > 0.0D) {
			CEReserveAccess.captureOverflow(entity, state, state.PlayerCursePower, state.PlayerCursePower + adjusted);
		}
		return adjusted;
	}

	/**
	 * Whole units of recovery for this tick. Nothing is recovered while recovery is suspended, and
	 * the carried fraction is then dropped.
	 */
	public static long settleNaturalRecovery(@Nullable Entity entity, @Nullable JjcPlayerState state, double requestedRecovery) {
		if (entity == null || state == null || CERecoveryPolicy.isRecoverySuspended(entity)) {
			if (entity != null) {
				CursedEnergyStateRepository.setRecoveryFraction(entity, 0.0D);
			}
			return 0L;
		}
		double amount = CEReserveAccess.modifyNaturalRecovery(entity, Math.max(0.0D, requestedRecovery));
		if (entity instanceof LivingEntity living && !CEHealthState.isEffectivelyFull(living)) {
			amount *= HURT_RECOVERY_SCALE;
		}
		if (!Double.isFinite(amount) || amount <= 0.0D) {
			return 0L;
		}
		double total = amount + Math.max(0.0D, CursedEnergyStateRepository.recoveryFraction(entity));
		long whole = (long) Math.floor(total);
		CursedEnergyStateRepository.setRecoveryFraction(entity, total - whole);
		return whole;
	}

	/**
	 * Settles when JJC would, or when there is recovery or a queued change to apply.
	 */
	public static boolean shouldApplySettlement(boolean original, @Nullable JjcPlayerState state, long recovery) {
		return original || recovery > 0L || (state != null && state.PlayerCursePowerChange != 0.0D);
	}

	/**
	 * The power after recovery, capped at the maximum (a power already above it is kept). The part
	 * past the maximum goes to the CE reserve.
	 */
	public static double applyNaturalRecovery(@Nullable Entity entity, @Nullable JjcPlayerState state, double original, long recovery) {
		if (state == null || recovery <= 0L) {
			return original;
		}
		double before = state.PlayerCursePower;
		double projected = before + recovery;
		CEReserveAccess.captureOverflow(entity, state, before, projected);
		return Math.min(projected, Math.max(before, state.PlayerCursePowerMAX));
	}
}
