/*
 * Passes to TsukumoStarRageLifecycleService that an entity's STAR_RAGE effect was suspended. Every
 * other effect is ignored; the match is by identity against the registered effect instance.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.tsukumo.TsukumoStarRageLifecycleService;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

public final class EffectConfirm4ProcedureHook {
    private EffectConfirm4ProcedureHook() {
    }

    public static void recordSuspendedStarRage(Entity entity, MobEffect effect) {
        if (effect == JujutsucraftModMobEffects.STAR_RAGE.get()) {
            TsukumoStarRageLifecycleService.recordSuspended(entity);
        }
    }
}
