package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.BloodFlyingTickEventProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.BloodFlyingTickEventProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = BloodFlyingTickEventProcedure.class, remap = false)
public abstract class BloodFlyingTickEventProcedureMixin {

    /**
     * Every Entity m_20256_ call in execute (which one is the targeted move is not shown here, so all
     * are taken; place inferred): the moved entity gets the endpoint-solved velocity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, BloodFlyingTickEventProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
