/*
 * Sends healing into the body-part model when BodyHealthRules enables it for the entity, and
 * otherwise leaves the heal to an optional recovery supplied by the caller. The public methods
 * differ only in the BodyHealthHealContext they pass and in whether a recovery runnable is given.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthRecoveryService {

	private BodyHealthRecoveryService() {
	}

	public static boolean runNaturalRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount, Runnable recovery) {
		return runRecoveryExcludingZeroParts(entity, amount, recovery, BodyHealthHealContext.naturalHunger());
	}

	public static boolean applyNaturalRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount) {
		return runRecoveryExcludingZeroParts(entity, amount, null, BodyHealthHealContext.naturalHunger());
	}

	public static boolean applyRegenerationRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount) {
		return runRecoveryExcludingZeroParts(entity, amount, null, BodyHealthHealContext.regeneration());
	}

	public static boolean runGenericRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount) {
		return runRecoveryExcludingZeroParts(entity, amount, null, BodyHealthHealContext.genericJjcHeal());
	}

	/**
	 * Returns true when the distributed heal applied or the server state is initialized, and in
	 * those cases the recovery is not run. The recovery runs only when amount is 0 or below, the
	 * model is off, or no server state can be obtained, and each of those paths returns false. A
	 * state that exists but is not initialized and gets no heal returns false without running the
	 * recovery.
	 */
	private static boolean runRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount, Runnable recovery, BodyHealthHealContext context) {
		if (amount <= 0.0F) {
			if (recovery != null) {
				recovery.run();
			}
			return false;
		}
		if (entity != null && BodyHealthRules.isEnabled(entity)) {
			PlayerBodyHealthState state = BodyHealthMutationService.ensureServerBodyHealthState(entity);
			if (state == null) {
				if (recovery != null) {
					recovery.run();
				}
				return false;
			}
			return BodyHealthMutationService.applyDistributedHeal(entity, amount, context) ? true : state.isInitialized();
		}
		if (recovery != null) {
			recovery.run();
		}
		return false;
	}
}
