/*
 * Routes a heal amount into distributed body-part healing and runs the caller's fallback recovery
 * whenever body health can't take the heal. The three public entry points differ only in the heal
 * context they pass, and the generic one has no fallback. A true result means body health took the
 * heal.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthRecoveryService {
    private BodyHealthRecoveryService() {
    }

    public static boolean runNaturalRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount, Runnable recovery) {
        return runRecoveryExcludingZeroParts(entity, amount, recovery, BodyHealthHealContext.naturalHunger());
    }

    public static boolean runRegenerationRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount, Runnable recovery) {
        return runRecoveryExcludingZeroParts(entity, amount, recovery, BodyHealthHealContext.regeneration());
    }

    public static boolean runGenericRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount) {
        return runRecoveryExcludingZeroParts(entity, amount, null, BodyHealthHealContext.genericJjcHeal());
    }

    private static boolean runRecoveryExcludingZeroParts(@Nullable LivingEntity entity, float amount, Runnable recovery, BodyHealthHealContext context) {
        // A non-positive amount runs the fallback and returns false without creating or touching
        // any state.
        if (amount <= 0.0F) {
            if (recovery != null) {
                recovery.run();
            }
            return false;
        }

        if (entity == null || !BodyHealthRules.isEnabled(entity)) {
            if (recovery != null) {
                recovery.run();
            }
            return false;
        }

        // This may create the state on demand; a null result means the entity can't hold body
        // health, so the fallback runs.
        PlayerBodyHealthState state = BodyHealthMutationService.ensureServerBodyHealthState(entity);
        if (state == null) {
            if (recovery != null) {
                recovery.run();
            }
            return false;
        }

        // Once body health is in charge, the fallback is never run on either of the two paths
        // below.
        if (BodyHealthMutationService.applyDistributedHeal(entity, amount, context)) {
            return true;
        }

        // If distribution changed nothing, an initialized state still returns true, so the heal
        // counts as handled and no fallback runs.
        return state.isInitialized();
    }
}
