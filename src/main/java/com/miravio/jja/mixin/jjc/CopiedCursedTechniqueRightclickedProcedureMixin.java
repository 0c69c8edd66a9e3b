/*
 * Hooks the copied-technique right-click procedure so that each execute call first hands its
 * entity and item stack to an adapter, which marks the use for preservation. The native procedure
 * then runs unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CopiedCursedTechniqueRightclickedProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CopiedCursedTechniqueRightclickedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CopiedCursedTechniqueRightclickedProcedure.class, remap = false)
public abstract class CopiedCursedTechniqueRightclickedProcedureMixin {

    /** The use is recorded at HEAD, before the native procedure may consume the copied stack. */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$markCopiedTechniqueUse(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Local(argsOnly = true) ItemStack itemstack) {
        // Both values are the procedure's own arguments as received, read before any native code
        // has run on the stack.
        CopiedCursedTechniqueRightclickedProcedureAdapter.markCopiedTechniqueUseForPreservation(entity, itemstack);
    }
}
