/*
 * Hooks the end of the native start-technique key release procedure so that JJA's pressed-slot
 * cleanup follows every release, whichever path the native code returns by.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.KeyStartTechniqueOnKeyReleasedProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyStartTechniqueOnKeyReleasedProcedure.class, remap = false)
public abstract class KeyStartTechniqueOnKeyReleasedProcedureMixin {

    /**
     * JJA's held-key channels are released and the pressed slot cleared after the native key
     * release, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$clearPressedSlot(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // The entity goes to the adapter exactly as the procedure received it, null included, so
        // any null handling is the adapter's.
        KeyStartTechniqueOnKeyReleasedProcedureAdapter.clearPressedSlot(entity);
    }
}
