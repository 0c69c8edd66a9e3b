package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AngelDomainExpansionProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.mcreator.jujutsucraft.procedures.AngelDomainExpansionProcedure;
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
 * Runs the rest of the domain after its barrier in the interior continuation, if one resolves.
 */
@Mixin(value = AngelDomainExpansionProcedure.class, remap = false)
public abstract class AngelDomainExpansionProcedureMixin {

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
            AngelDomainExpansionProcedureAdapter.clearContinuationContext();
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
        AngelDomainExpansionProcedureAdapter.runBarrierCreateAndResolveInteriorContinuation(world, x, y, z, entity, original, continuation);
    }

    /**
     * Every read of the world argument after the barrier is created reads the continuation's world.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static LevelAccessor jja$continuationWorld(LevelAccessor world,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return AngelDomainExpansionProcedureAdapter.resolveContinuationWorld(world, continuation.get());
    }

    /**
     * Every read of the entity argument after the barrier is created reads the continuation's entity.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$continuationEntity(Entity entity,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return AngelDomainExpansionProcedureAdapter.resolveContinuationEntity(entity, continuation.get());
    }

    /**
     * Every read of the map's DomainExpansionRadius in execute; the place was inferred from the
     * adapter's radius value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$currentRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return AngelDomainExpansionProcedureAdapter.resolveCurrentRadius(entity, radius);
    }

    /**
     * Every scene entity created in execute.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/EntityType;m_262451_(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/nbt/CompoundTag;Ljava/util/function/Consumer;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/MobSpawnType;ZZ)Lnet/minecraft/world/entity/Entity;"),
            remap = false, require = 1)
    private static Entity jja$createSceneEntity(EntityType<?> type, ServerLevel level, CompoundTag tag,
            Consumer<Entity> onSpawn, BlockPos pos, MobSpawnType spawnType, boolean alignToSpawn,
            boolean secondaryArgument, Operation<Entity> original) {
        return AngelDomainExpansionProcedureAdapter.createDomainSceneEntity(type, level, tag, onSpawn, pos, spawnType, alignToSpawn,
                secondaryArgument, original);
    }

    /**
     * Every entity added to a server level in execute.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$addSceneEntity(ServerLevel level, Entity entity, Operation<Boolean> original) {
        return AngelDomainExpansionProcedureAdapter.addDomainSceneEntity(level, entity, original);
    }
}
