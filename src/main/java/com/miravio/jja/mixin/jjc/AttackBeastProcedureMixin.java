/*
 * Replaces every 9.0 literal in AttackBeastProcedure.execute with the damage
 * DivineDogProcedureAdapter resolves for the summon running it.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DivineDogProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AttackBeastProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = AttackBeastProcedure.class, remap = false)
public abstract class AttackBeastProcedureMixin {
    @ModifyConstant(
            method = "execute",
            constant = @Constant(doubleValue = 9.0),
            require = 1
    )
    private static double jja$halveIncompleteDogDamage(double original, @Local(argsOnly = true) Entity summon) {
        // summon is execute's Entity argument, bound via @Local. The adapter gets the native 9.0
        // as original, so it can return that unchanged or a different value.
        return DivineDogProcedureAdapter.resolveAttackDamage(summon, original);
    }
}
