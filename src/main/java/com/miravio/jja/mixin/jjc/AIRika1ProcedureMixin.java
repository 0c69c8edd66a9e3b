/*
 * Passes each velocity the AIRika1Procedure sets on an entity through its adapter first, so the
 * adapter can reshape the motion before it is applied.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.AIRika1ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIRika1Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIRika1Procedure.class, remap = false)
public abstract class AIRika1ProcedureMixin {
    /**
     * The place was inferred: every m_20256_ call on an Entity in execute is taken as the velocity
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        // The moved entity and the native velocity go to the adapter, and the vector it returns is
        // what the original call sets on that entity.
        original.call(movedEntity, AIRika1ProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
