package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CoffinOfTheIronMountainProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.mcreator.jujutsucraft.procedures.CoffinOfTheIronMountainProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Runs the rest of the domain after its barrier in the interior continuation, if one resolves.
 */
@Mixin(value = CoffinOfTheIronMountainProcedure.class, remap = false)
public abstract class CoffinOfTheIronMountainProcedureMixin {

    /**
     * The whole procedure runs with this run's continuation only; finally clears it even if the
     * native code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$continuationContext(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        try {
            original.call(world, x, y, z, entity);
        } finally {
            CoffinOfTheIronMountainProcedureAdapter.clearContinuationContext();
        }
    }

    /**
     * The barrier is created by the native call, then the interior continuation is resolved and
     * shared with the handlers below.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/DomainExpansionCreateBarrierProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            remap = false, require = 1)
    private static void jja$createBarrierAndResolveContinuation(LevelAccessor world, double x, double y, double z,
            Entity entity, Operation<Void> original,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        CoffinOfTheIronMountainProcedureAdapter.runBarrierCreateAndResolveInteriorContinuation(world, x, y, z, entity, original, continuation);
    }

    /**
     * Every read of the world argument after the barrier is created reads the continuation's world.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static LevelAccessor jja$continuationWorld(LevelAccessor world,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return CoffinOfTheIronMountainProcedureAdapter.resolveContinuationWorld(world, continuation.get());
    }

    /**
     * Every read of the entity argument after the barrier is created reads the continuation's entity.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$continuationEntity(Entity entity,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return CoffinOfTheIronMountainProcedureAdapter.resolveContinuationEntity(entity, continuation.get());
    }
}
