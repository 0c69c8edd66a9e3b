/*
 * Routes every velocity set in AICursedSpiritsFlyingAttackProcedure's execute through its adapter,
 * in the same way as the flying attack 2 mixin.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.AICursedSpiritsFlyingAttackProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AICursedSpiritsFlyingAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AICursedSpiritsFlyingAttackProcedure.class, remap = false)
public abstract class AICursedSpiritsFlyingAttackProcedureMixin {
    /**
     * The place was inferred: every m_20256_ call on an Entity in execute is taken as the velocity
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        // Only the vector is changed: the call still goes to the same entity, and if the adapter
        // returns its input, the native movement stays as it was; require = 1 makes loading fail
        // when execute has no such call.
        original.call(movedEntity, AICursedSpiritsFlyingAttackProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
