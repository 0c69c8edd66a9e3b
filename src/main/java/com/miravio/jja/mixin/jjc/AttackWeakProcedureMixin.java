/*
 * Wraps the ChangeCurseEnergyProcedure call inside JujutsuCraft's weak attack so the adapter can
 * veto it. The entity and the energy change are passed to the adapter first. The call runs
 * unchanged only when the adapter does not ask for suppression.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackWeakProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackWeakProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AttackWeakProcedure.class, remap = false)
public abstract class AttackWeakProcedureMixin {
    /**
     * The place was inferred: the ChangeCurseEnergyProcedure call that charges the attack; the adapter
     * skips the exact -2.0 change.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/ChangeCurseEnergyProcedure;execute(Lnet/minecraft/world/entity/Entity;D)V"), remap = false, require = 1)
    private static void jja$suppressChargeEnergyCost(Entity living, double change, Operation<Void> original) {
        // When suppression is chosen, the energy change is dropped entirely rather than replaced
        // with another amount.
        if (!AttackWeakProcedureAdapter.shouldSuppressChargeEnergyCost(living, change)) {
            original.call(living, change);
        }
    }
}
