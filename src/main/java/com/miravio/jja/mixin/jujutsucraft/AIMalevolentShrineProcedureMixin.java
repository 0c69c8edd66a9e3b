/*
 * Routes the owner-existence test and the UUID-to-entity lookup made by
 * AIMalevolentShrineProcedure.execute through AIMalevolentShrineProcedureHook. Whatever the hook
 * returns replaces the value execute would have got from LogicOwnerExistProcedure or
 * GetEntityFromUUIDProcedure. The untouched call stays reachable through the Operation passed
 * along.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.AIMalevolentShrineProcedureHook;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIMalevolentShrineProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * With remap = false, the target is matched by plain names, so the method and descriptor strings
 * below must match the target class exactly.
 */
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
        // The boolean returned here is what execute sees as the owner-exists result. world and
        // entity are the arguments execute passed to the wrapped call.
        return AIMalevolentShrineProcedureHook.hasOwner(world, entity, original);
    }

    /**
     * The wrapper is private static because execute is static. It receives the UUID string execute
     * supplied to the lookup, and the Entity it returns replaces the lookup's result in execute.
     */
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
        return AIMalevolentShrineProcedureHook.resolveOwner(
                world,
                ownerUuid,
                sceneEntity,
                original
        );
    }
}
