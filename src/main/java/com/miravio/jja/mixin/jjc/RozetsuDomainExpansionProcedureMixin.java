package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.RozetsuDomainExpansionProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.mcreator.jujutsucraft.procedures.RozetsuDomainExpansionProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The domain is cast into its interior: the continuation that the barrier creation resolves
 * redirects the rest of the procedure (its world and entity, and its scene).
 */
@Mixin(value = RozetsuDomainExpansionProcedure.class, remap = false)
public abstract class RozetsuDomainExpansionProcedureMixin {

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
            RozetsuDomainExpansionProcedureAdapter.clearContinuationContext();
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
        RozetsuDomainExpansionProcedureAdapter.runBarrierCreateAndResolveInteriorContinuation(
                world, x, y, z, entity, original, continuation);
    }

    /**
     * Every read of the world argument; before the barrier call there is no continuation and the
     * world stays the procedure's own.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static LevelAccessor jja$resolveContinuationWorld(LevelAccessor world,
            @Share("continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return RozetsuDomainExpansionProcedureAdapter.resolveContinuationWorld(world, continuation.get());
    }

    /**
     * Every read of the entity argument, by the same rule as the world.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$resolveContinuationEntity(Entity entity,
            @Share("continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return RozetsuDomainExpansionProcedureAdapter.resolveContinuationEntity(entity, continuation.get());
    }

    /**
     * Every read of the configured domain radius (MapVariables.DomainExpansionRadius) in execute
     * takes the caster's current radius; the place was inferred from the adapter's parameters.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "FIELD", target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D", opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1)
    private static double jja$resolveCurrentRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return RozetsuDomainExpansionProcedureAdapter.resolveCurrentRadius(entity, radius);
    }

    /**
     * Every scene entity spawn in execute (inferred: each EntityType.m_262451_ call).
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/EntityType;m_262451_(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/nbt/CompoundTag;Ljava/util/function/Consumer;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/MobSpawnType;ZZ)Lnet/minecraft/world/entity/Entity;"),
            remap = false,
            require = 1)
    private static Entity jja$createDomainSceneEntity(EntityType<?> type, ServerLevel level, CompoundTag nbt,
            Consumer<Entity> consumer, BlockPos spawnPos, MobSpawnType spawnType, boolean alignPosition, boolean invertY,
            Operation<Entity> original) {
        return RozetsuDomainExpansionProcedureAdapter.createDomainSceneEntity(
                type, level, nbt, consumer, spawnPos, spawnType, alignPosition, invertY, original);
    }

    /**
     * Every entity the scene adds in execute (inferred: each ServerLevel.m_7967_ call).
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$addDomainSceneEntity(ServerLevel level, Entity entity, Operation<Boolean> original) {
        return RozetsuDomainExpansionProcedureAdapter.addDomainSceneEntity(level, entity, original);
    }
}
