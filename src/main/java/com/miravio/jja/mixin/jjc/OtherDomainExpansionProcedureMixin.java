package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.OtherDomainExpansionProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.mcreator.jujutsucraft.procedures.OtherDomainExpansionProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The domain is cast into its interior: the continuation that the barrier creation resolves
 * redirects the rest of the procedure (its world and entity, and its scene).
 */
@Mixin(value = OtherDomainExpansionProcedure.class, remap = false)
public abstract class OtherDomainExpansionProcedureMixin {

    /**
     * The shared continuation is cleared when the cast ends, even on a throw, so it cannot leak
     * into later scene spawns.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$clearContinuationContext(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        try {
            original.call(world, x, y, z, entity);
        } finally {
            OtherDomainExpansionProcedureAdapter.clearContinuationContext();
        }
    }

    /**
     * The native barrier creation runs first; the continuation it resolves is shared with the
     * handlers below for the rest of this call.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/DomainExpansionCreateBarrierProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            remap = false,
            require = 1)
    private static void jja$runBarrierCreate(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original,
            @Share("continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        OtherDomainExpansionProcedureAdapter.runBarrierCreateAndResolveInteriorContinuation(
                world, x, y, z, entity, original, continuation);
    }

    /**
     * Every read of the world argument; before the barrier call there is no continuation and the
     * world stays the procedure's own.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static LevelAccessor jja$resolveContinuationWorld(LevelAccessor world,
            @Share("continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return OtherDomainExpansionProcedureAdapter.resolveContinuationWorld(world, continuation.get());
    }

    /**
     * Every read of the entity argument, by the same rule as the world.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$resolveContinuationEntity(Entity entity,
            @Share("continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return OtherDomainExpansionProcedureAdapter.resolveContinuationEntity(entity, continuation.get());
    }
}
