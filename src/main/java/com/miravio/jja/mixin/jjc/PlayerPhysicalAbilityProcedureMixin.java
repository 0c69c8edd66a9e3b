package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.PlayerPhysicalAbilityProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.PlayerPhysicalAbilityProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerPhysicalAbilityProcedure.class, remap = false)
public abstract class PlayerPhysicalAbilityProcedureMixin {

    /**
     * The complete physical gift's hidden Regeneration is kept up after the native ability tick, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$applyCompletePhysicalGiftedRegeneration(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        PlayerPhysicalAbilityProcedureAdapter.applyCompletePhysicalGiftedRegeneration(entity);
    }

    /**
     * After the native ability tick, on every return path: the technique progressions, the observed double jump's
     * effect and Hanami's eye defense over the armour JJC has just set (the last one inferred).
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterPhysicalAbilityTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        PlayerPhysicalAbilityProcedureAdapter.tickTechniqueProgression(entity);
        PlayerPhysicalAbilityProcedureAdapter.applyObservedDoubleJumpEffect(entity);
        PlayerPhysicalAbilityProcedureAdapter.applyHanamiEyeDefenseAttributes(entity);
    }
}
