/*
 * Gates healing from a mob effect. Effects other than MobEffects.f_19605_ run the heal callback
 * directly, while that effect heals through BodyHealthRecoveryService unless ReviveFlowService
 * reports the entity as waiting.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.player.health.body.BodyHealthRecoveryService;
import com.miravio.jja.feature.player.revive.ReviveFlowService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class MobEffectHook {
    private MobEffectHook() {}

    public static void applyRegenerationHeal(MobEffect effect, LivingEntity livingEntity, float amount, Runnable heal) {
        // With no heal callback there is nothing to run.
        if (heal == null) {
            return;
        }
        if (effect != MobEffects.f_19605_) {
            heal.run();
            return;
        }
        // A waiting entity gets no heal from this effect.
        if (ReviveFlowService.isWaiting(livingEntity)) {
            return;
        }
        BodyHealthRecoveryService.runRegenerationRecoveryExcludingZeroParts(livingEntity, amount, heal);
    }
}
