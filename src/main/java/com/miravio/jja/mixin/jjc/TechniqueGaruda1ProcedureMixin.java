/*
 * Sends every double that the Garuda 1 procedure stores in a CompoundTag through the adapter,
 * which can change the value before it is written.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueGaruda1ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueGaruda1Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueGaruda1Procedure.class, remap = false)
public abstract class TechniqueGaruda1ProcedureMixin {
    /** Every CompoundTag m_128347_ write in execute (place inferred); the adapter changes only Strength. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveStoredDouble(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        // Tag and key pass through untouched and the write is never skipped; only the stored
        // number can differ from what the procedure computed.
        original.call(tag, key, TechniqueGaruda1ProcedureAdapter.resolveStoredDouble(entity, key, value));
    }
}
