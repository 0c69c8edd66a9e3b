/*
 * Replaces the main-hand stack that JJC's technique test reads with the stack an adapter resolves
 * for the entity argument.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.ChangeTechniqueTest2ProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTest2Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ChangeTechniqueTest2Procedure.class, remap = false)
public abstract class ChangeTechniqueTest2ProcedureMixin {

    /** Every main-hand read in execute: the held technique item may be a copied technique's megaphone. */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21205_()Lnet/minecraft/world/item/ItemStack;"),
            remap = false,
            require = 1)
    private static ItemStack jja$resolveHeldMegaphoneAwareStack(ItemStack mainHandItem, @Local(argsOnly = true) Entity entity) {
        // The native stack arrives after the m_21205_ call, and the adapter's stack is what
        // execute continues with; @Local without an ordinal needs execute to have a single Entity
        // argument.
        return ChangeTechniqueTest2ProcedureAdapter.resolveHeldMegaphoneAwareStack(entity, mainHandItem);
    }
}
