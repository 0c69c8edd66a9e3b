package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.MobEffectAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(MobEffect.class)
public abstract class MobEffectMixin {
    /** The whole effect tick runs inside the adapter's effect damage scope, closed even if it throws. */
    @WrapMethod(method = "m_6742_", remap = false, require = 1)
    private void jja$applyEffectTickInDamageScope(LivingEntity livingEntity, int amplifier, Operation<Void> original) {
        try (MobEffectAdapter.EffectDamageScope scope = MobEffectAdapter.enterEffectDamageScope((MobEffect) (Object) this)) {
            original.call(livingEntity, amplifier);
        }
    }

    /** Each heal the effect tick gives passes the amount through the adapter first. */
    @WrapOperation(
            method = "m_6742_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_5634_(F)V"),
            remap = false,
            require = 1
    )
    private void jja$prepareRegenerationHeal(LivingEntity livingEntity, float amount, Operation<Void> original) {
        original.call(livingEntity, MobEffectAdapter.prepareRegenerationHeal((MobEffect) (Object) this, livingEntity, amount));
    }
}
