/*
 * Reroutes owner resolution in AIMalevolentShrineProcedure.execute through
 * AIMalevolentShrineProcedureAdapter. The owner-exists test and the entity lookup by UUID both
 * still run their native procedures. Their results are only passed to the adapter, and its return
 * value replaces them at the call site.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIMalevolentShrineProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIMalevolentShrineProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIMalevolentShrineProcedure.class, remap = false)
public abstract class AIMalevolentShrineProcedureMixin {
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/LogicOwnerExistProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)Z"
            ),
            remap = false,
            require = 1
    )
    private static boolean jja$resolveInteriorDomainVisualOwnerExist(
            LevelAccessor world,
            Entity entity,
            Operation<Boolean> original
    ) {
        // The native check is evaluated before the adapter call, so it runs exactly as before. The
        // adapter then gets the world, the entity and that boolean.
        return AIMalevolentShrineProcedureAdapter.hasOwner(world, entity, original.call(world, entity));
    }

    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/GetEntityFromUUIDProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Ljava/lang/String;)Lnet/minecraft/world/entity/Entity;"
            ),
            remap = false,
            require = 1
    )
    private static Entity jja$resolveInteriorDomainVisualOwner(
            LevelAccessor world,
            String ownerUuid,
            Operation<Entity> original,
            @Local(argsOnly = true) Entity sceneEntity
    ) {
        // With no ordinal, each GetEntityFromUUIDProcedure call in execute is wrapped. sceneEntity
        // is execute's Entity argument, captured through @Local, and the native lookup result is
        // passed as the last argument.
        return AIMalevolentShrineProcedureAdapter.resolveOwner(world, ownerUuid, sceneEntity, original.call(world, ownerUuid));
    }
}
