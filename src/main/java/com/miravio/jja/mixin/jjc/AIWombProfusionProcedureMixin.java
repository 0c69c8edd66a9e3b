/*
 * Applies the same owner-resolution hooks to AIWombProfusionProcedure.execute.
 * AIWombProfusionProcedureAdapter receives the native owner-exists result and the native UUID
 * lookup result, and returns what the procedure continues with. require = 1 on each injector makes
 * mixin application fail if either call is missing from execute.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIWombProfusionProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIWombProfusionProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIWombProfusionProcedure.class, remap = false)
public abstract class AIWombProfusionProcedureMixin {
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
        // The native check runs first and the adapter second. The adapter can replace the native
        // answer, but it never stops the native procedure from running.
        return AIWombProfusionProcedureAdapter.hasOwner(world, entity, original.call(world, entity));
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
        // ownerUuid is the string execute passed to the lookup. Together with sceneEntity
        // (execute's Entity parameter) and the native result, it lets the adapter pick the entity
        // execute continues with.
        return AIWombProfusionProcedureAdapter.resolveOwner(world, ownerUuid, sceneEntity, original.call(world, ownerUuid));
    }
}
