/*
 * Ties star rage effect handling to the Tsukumo lifecycle service: a control run records the
 * current effect when its original score is positive, and a manual turn-off of STAR_RAGE clears
 * what the service retains.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.tsukumo.TsukumoStarRageLifecycleService;

import java.util.function.IntSupplier;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

public final class TechniqueStarRageProcedureHook {
    private TechniqueStarRageProcedureHook() {
    }

    public static int runControl(Entity entity, String controlType, IntSupplier originalScore) {
        // The original is evaluated exactly once, and its score is returned unchanged; 0 or below
        // records nothing.
        int score = originalScore.getAsInt();
        if (score > 0) {
            TsukumoStarRageLifecycleService.recordCurrentEffect(entity);
        }
        return score;
    }

    public static void clearRetainedOnManualOff(Entity entity, MobEffect effect) {
        // Identity comparison with the registered effect; any other effect leaves retained state
        // untouched.
        if (effect == JujutsucraftModMobEffects.STAR_RAGE.get()) {
            TsukumoStarRageLifecycleService.clearRetainedOnManualDisable(entity);
        }
    }
}
