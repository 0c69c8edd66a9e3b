/*
 * Routes each CompoundTag.putBoolean call in JJC's break domain procedure through the adapter,
 * adding the procedure's world and entity.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.BreakDomainProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.BreakDomainProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = BreakDomainProcedure.class, remap = false)
public abstract class BreakDomainProcedureMixin {

    /**
     * Every putBoolean in execute; a barrier break of a shared interior is left unwritten.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128379_(Ljava/lang/String;Z)V"), remap = false, require = 1)
    private static void jja$putBarrierBreak(CompoundTag tag, String key, boolean value, Operation<Void> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        // The adapter receives the original operation and decides whether to call it. This wrapper
        // adds no write of its own, so whether the tag changes rests wholly on putBarrierBreak.
        BreakDomainProcedureAdapter.putBarrierBreak(tag, key, value, world, entity, original);
    }
}
