/*
 * Wraps an effect application and forwards it unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class JogoFlame2ProcedureHook {
    private JogoFlame2ProcedureHook() {}

    /**
     * Owner is not used; the wrapped call's result is returned as is.
     */
    public static boolean addEffect(Entity owner, LivingEntity livingEntity, MobEffectInstance effectInstance,
            Operation<Boolean> original) {
        return original.call(livingEntity, effectInstance);
    }
}
