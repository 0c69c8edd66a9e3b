package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainSceneProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.mcreator.jujutsucraft.procedures.DomainSceneProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The scene after a barrier runs in the interior continuation, if one resolves. resolveSceneBlock,
 * resolveSceneSpawn and resolveSceneParticles are not joined: nothing shows where they sit.
 */
@Mixin(value = DomainSceneProcedure.class, remap = false)
public abstract class DomainSceneProcedureMixin {

    /**
     * The barrier is created by the native call, then the continuation is resolved and shared with
     * the handlers below.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/DomainExpansionCreateBarrierProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            remap = false, require = 1)
    private static void jja$continueAfterBarrierCreate(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        original.call(world, x, y, z, entity);
        continuation.set(DomainSceneProcedureAdapter.continueAfterBarrierCreate(world, entity));
    }

    /**
     * Every read of the world argument after the barrier is created reads the continuation's world.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static LevelAccessor jja$continuationWorld(LevelAccessor world,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return DomainSceneProcedureAdapter.resolveContinuationWorld(world, continuation.get());
    }

    /**
     * Every read of the entity argument after the barrier is created reads the continuation's entity.
     */
    @ModifyVariable(method = "execute", at = @At("LOAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$continuationEntity(Entity entity,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return DomainSceneProcedureAdapter.resolveContinuationEntity(entity, continuation.get());
    }

    /**
     * Every read of the map's DomainExpansionRadius in execute; the place was inferred from the
     * adapter's radius value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$currentRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return DomainSceneProcedureAdapter.resolveCurrentRadius(entity, radius);
    }

    /**
     * Every getDouble in execute (the scene's delayed counters, inferred) reads through the
     * continuation.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$delayedSceneCounter(CompoundTag data, String key, Operation<Double> original,
            @Local(argsOnly = true) Entity entity,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return DomainSceneProcedureAdapter.resolveDelayedSceneCounter(entity, key, original.call(data, key),
                continuation.get());
    }

    /**
     * Every entity added to a server level in execute is added to the level the continuation names.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$sceneAddLevel(ServerLevel level, Entity scene, Operation<Boolean> original,
            @Share("jja$continuation") LocalRef<JjcDomainInteriorContinuationContract> continuation) {
        return original.call(DomainSceneProcedureAdapter.requireSceneAddLevel(level, scene, continuation.get()), scene);
    }
}
