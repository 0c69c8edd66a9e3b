package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.OCoolTimeProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.OCoolTimeProcedure;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OCoolTimeProcedure.class, remap = false)
public abstract class OCoolTimeProcedureMixin {
    /**
     * Each effect duration the cooldown text reads is the one the client HUD state holds for that
     * effect's kind. Place inferred: every getDuration call in execute.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;m_19557_()I"),
            remap = false,
            require = 1
    )
    private static int jja$resolveCooldownHudDuration(MobEffectInstance effectInstance, Operation<Integer> original) {
        return OCoolTimeProcedureAdapter.resolveCooldownHudDuration(effectInstance, original.call(effectInstance));
    }
}
