/*
 * Hooks per-tick mob effect handling. For `MobEffects.f_19605_` it offers the heal amount to
 * body-health recovery and returns what the native code should still heal. For `f_19614_` or
 * `f_19615_` it opens a poison-damage scope in `DamageExecutionContext`. Every other effect passes
 * its amount through unchanged or gets a scope that does nothing.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.jujutsu.body.BodyHealthRecoveryService;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class MobEffectAdapter {
    private MobEffectAdapter() {
    }

    public static float prepareRegenerationHeal(MobEffect effect, LivingEntity livingEntity, float amount) {
        if (effect != MobEffects.f_19605_) {
            return amount;
        }
        // While a revive is waiting, body-health recovery is not attempted and the result is 0.0.
        // Otherwise 0.0 is returned if body health handled the amount, else the amount itself.
        boolean allowed = !ReviveFlowService.isWaiting(livingEntity);
        boolean handledByBodyHealth = allowed
                && BodyHealthRecoveryService.applyRegenerationRecoveryExcludingZeroParts(livingEntity, amount);
        return resolveNativeRegenerationAmount(allowed, handledByBodyHealth, amount);
    }

    public static EffectDamageScope enterEffectDamageScope(MobEffect effect) {
        if (effect != MobEffects.f_19614_ && effect != MobEffects.f_19615_) {
            // The empty scope lets callers close the result the same way whatever the effect was.
            return () -> {
            };
        }
        // The second argument is true only for `f_19614_`, so the context can tell the two effects
        // apart.
        DamageExecutionContext.ScopeGroup scope = DamageExecutionContext.enterEffectPoisonDamage(
                true,
                effect == MobEffects.f_19614_
        );
        return scope::close;
    }

    static float resolveNativeRegenerationAmount(boolean allowed, boolean handledByBodyHealth, float amount) {
        return allowed && !handledByBodyHealth ? amount : 0.0F;
    }

    @FunctionalInterface
    public interface EffectDamageScope extends AutoCloseable {
        @Override
        void close();
    }
}
