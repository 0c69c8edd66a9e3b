/*
 * Intercepts the two owner lookups inside AIGravestoneProcedure.execute so
 * AIGravestoneProcedureAdapter can substitute its own answer. The owner-exists check and the
 * UUID-to-entity lookup each run natively first. The adapter then receives their result and
 * decides what execute sees.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIGravestoneProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIGravestoneProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIGravestoneProcedure.class, remap = false)
public abstract class AIGravestoneProcedureMixin {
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
        // No ordinal is given, so every LogicOwnerExistProcedure.execute call in execute is
        // wrapped. The adapter sees the same world and entity plus the native boolean.
        return AIGravestoneProcedureAdapter.hasOwner(world, entity, original.call(world, entity));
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
        // @Local(argsOnly = true) binds execute's own Entity parameter as sceneEntity. The adapter
        // therefore knows which scene entity asked for ownerUuid as well as what the native lookup
        // returned.
        return AIGravestoneProcedureAdapter.resolveOwner(world, ownerUuid, sceneEntity, original.call(world, ownerUuid));
    }
}
