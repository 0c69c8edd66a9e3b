package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.OCoolTimeCombatProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.mcreator.jujutsucraft.procedures.OCoolTimeCombatProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OCoolTimeCombatProcedure.class, remap = false)
public abstract class OCoolTimeCombatProcedureMixin {
    /**
     * Each effect duration the combat cooldown text reads is the combat one the client HUD state
     * holds. Place inferred: every getDuration call in execute.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;m_19557_()I"),
            remap = false,
            require = 1
    )
    private static int jja$resolveCooldownHudDuration(int duration) {
        return OCoolTimeCombatProcedureAdapter.resolveCooldownHudDuration(duration);
    }
}
