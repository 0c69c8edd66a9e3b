package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.KeySpaceOnKeyPressedProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.KeySpaceOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeySpaceOnKeyPressedProcedure.class, remap = false)
public abstract class KeySpaceOnKeyPressedProcedureMixin {

    /**
     * JJA's flight input sees the space press before the native key procedure runs.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$onSpacePressed(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        KeySpaceOnKeyPressedProcedureAdapter.onSpacePressed(entity);
    }
}
