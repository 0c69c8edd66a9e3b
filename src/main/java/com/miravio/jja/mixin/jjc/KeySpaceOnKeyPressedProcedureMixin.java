package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.KeySpaceOnKeyPressedProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.KeySpaceOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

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

    /**
     * JJC's double jump is the motion it gives the jumper (every Entity.m_20256_ in execute; the
     * place was inferred): a player never takes it, and a jump that happens is observed.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false,
            require = 1)
    private static void jja$onJjcDoubleJump(Entity jumper, Vec3 motion, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        if (KeySpaceOnKeyPressedProcedureAdapter.resolveJjcDoubleJumpCondition(entity, true)) {
            original.call(jumper, motion);
            KeySpaceOnKeyPressedProcedureAdapter.onJjcDoubleJump(entity);
        }
    }
}
