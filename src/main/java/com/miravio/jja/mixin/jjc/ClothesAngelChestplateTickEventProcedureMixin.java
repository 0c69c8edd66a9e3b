package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.ClothesAngelChestplateTickEventProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.ClothesAngelChestplateTickEventProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClothesAngelChestplateTickEventProcedure.class, remap = false)
public abstract class ClothesAngelChestplateTickEventProcedureMixin {

    /**
     * JJA's flight supplements follow the native chestplate tick, on every return path. resolveEquipmentRead sits on a read inside the procedure's body and is not joined here.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$applyAddonFlyEffects(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        ClothesAngelChestplateTickEventProcedureAdapter.applyAddonFlyEffects(entity);
    }
}
