/*
 * Every main-hand read in the native second-technique player tick is routed through the adapter,
 * which is given the entity and the stack it actually holds. The native tick then runs its own
 * logic on whatever stack comes back, so any replacement happens before the procedure inspects the
 * item.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.PlayerTickSecondTechniqueProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.PlayerTickSecondTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = PlayerTickSecondTechniqueProcedure.class, remap = false)
public abstract class PlayerTickSecondTechniqueProcedureMixin {
    /**
     * The place was inferred: every main-hand read (LivingEntity.m_21205_) in execute is the held
     * stack the copied-technique rules may replace.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21205_()Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveHeldMegaphoneAwareStack(ItemStack held, @Local(argsOnly = true) Entity entity) {
        // The entity goes in first and the native stack second; if the adapter returns held
        // itself, the native tick behaves as it would without this hook.
        return PlayerTickSecondTechniqueProcedureAdapter.resolveHeldMegaphoneAwareStack(entity, held);
    }
}
