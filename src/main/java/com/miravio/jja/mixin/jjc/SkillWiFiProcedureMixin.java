package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.SkillWiFiProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SkillWiFiProcedure;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SkillWiFiProcedure.class, remap = false)
public abstract class SkillWiFiProcedureMixin {
    /**
     * The place was inferred: every m_21153_ health write in execute is the self-heal; body health then
     * heals half of each part's maximum.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21153_(F)V"), remap = false, require = 1)
    private static void jja$afterSelfHeal(LivingEntity living, float health, Operation<Void> original) {
        original.call(living, health);
        SkillWiFiProcedureAdapter.afterSelfHeal(living);
    }
}
