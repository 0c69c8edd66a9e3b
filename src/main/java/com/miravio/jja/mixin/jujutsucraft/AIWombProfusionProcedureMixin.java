/*
 * Lets AIWombProfusionProcedureHook decide both the owner-existence answer and the owner entity
 * that AIWombProfusionProcedure.execute works with. The two wrappers are independent: one replaces
 * the boolean from LogicOwnerExistProcedure, the other the Entity from GetEntityFromUUIDProcedure.
 * Each forwards the original Operation so the hook may fall back to the stock behaviour.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.AIWombProfusionProcedureHook;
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
    /**
     * With no ordinal given, every matching LogicOwnerExistProcedure.execute call inside execute
     * is wrapped, not just the first.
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
        return AIWombProfusionProcedureHook.hasOwner(world, entity, original);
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
        return AIWombProfusionProcedureHook.resolveOwner(
                world,
                ownerUuid,
                sceneEntity,
                original
        );
    }
}
