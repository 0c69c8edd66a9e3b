/*
 * Hooks the jujutsucraft angel chestplate tick in two places. Each equipment read inside execute
 * first runs natively, then goes to the adapter with the slot and the real stack. The adapter
 * returns the stack the native logic goes on to use. After execute finishes, the adapter applies
 * JJA's own flight effects to the ticked entity. The two hooks share no state.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.ClothesAngelChestplateTickEventProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.ClothesAngelChestplateTickEventProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is false throughout, so the m_ names in the targets are used exactly as written.
 */
@Mixin(value = ClothesAngelChestplateTickEventProcedure.class, remap = false)
public abstract class ClothesAngelChestplateTickEventProcedureMixin {

    /**
     * JJA's flight supplements follow the native chestplate tick, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$applyAddonFlyEffects(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // A RETURN injection runs before each return opcode, so early returns are covered; it is
        // skipped if execute throws.
        ClothesAngelChestplateTickEventProcedureAdapter.applyAddonFlyEffects(entity);
    }

    /** Every LivingEntity m_6844_ read in execute; the chest read may hide the chestplate from the native tick. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        // The native read happens first, so the adapter always sees the actual stack and can pass
        // it through or replace it.
        return ClothesAngelChestplateTickEventProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }
}
