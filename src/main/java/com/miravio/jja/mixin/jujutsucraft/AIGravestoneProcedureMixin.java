/*
 * Sends two calls made inside AIGravestoneProcedure.execute through AIGravestoneProcedureHook: the
 * owner-exists check and the owner lookup by UUID string. Each wrapper hands the hook the
 * arguments of the call it replaces, plus the original Operation. That lets the hook still run the
 * unmodified check or lookup when it chooses.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.AIGravestoneProcedureHook;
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
    /**
     * Wraps every LogicOwnerExistProcedure.execute call found in execute. require = 1 makes mixin
     * application fail at load if no such call is found, so a changed target surfaces at once.
     */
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
        return AIGravestoneProcedureHook.hasOwner(world, entity, original);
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
        return AIGravestoneProcedureHook.resolveOwner(
                world,
                ownerUuid,
                sceneEntity,
                original
        );
    }
}
