/*
 * Routes every double that JJC's round deer procedure writes to a tag through JJA's adapter before
 * the native write. The adapter can replace the value per key, while the write itself still
 * happens.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.RoundDeerProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.RoundDeerProcedure;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RoundDeerProcedure.class, remap = false)
public abstract class RoundDeerProcedureMixin {
    /**
     * Every CompoundTag.m_128347_ write in execute; the write of BaseCursePower keeps the stored value,
     * so healing costs no cursed energy.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$suppressRctCost(CompoundTag tag, String key, double value, Operation<Void> original) {
        // The adapter receives the tag along with the key and the new value, so it can consult the
        // stored value. The native write always runs, using the adapter's result in place of the
        // native value.
        original.call(tag, key, RoundDeerProcedureAdapter.suppressRctCost(tag, key, value));
    }
}
