/*
 * Records a STAR_RAGE suspension with TsukumoStarRageLifecycleService just before the effect is
 * removed during its active tick. Other effects pass through untouched, matched by identity
 * against the registered effect.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.tsukumo.TsukumoStarRageLifecycleService;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

public final class StarRageOnEffectActiveTickProcedureHook {
    private StarRageOnEffectActiveTickProcedureHook() {
    }

    public static void recordSuspendedBeforeRemoval(LivingEntity livingEntity, MobEffect effect) {
        if (effect == JujutsucraftModMobEffects.STAR_RAGE.get()) {
            TsukumoStarRageLifecycleService.recordSuspended(livingEntity);
        }
    }
}
