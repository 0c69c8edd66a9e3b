package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.GetoSpawnCurseRandomProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.GetoSpawnCurseRandomProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GetoSpawnCurseRandomProcedure.class, remap = false)
public abstract class GetoSpawnCurseRandomProcedureMixin {
    /**
     * The whole procedure runs inside the random cursed spirit initialization; finally ends it even
     * if the native code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$randomCursedSpiritInitialization(LevelAccessor world, double x, double y, double z,
            Entity entity, Operation<Void> original) {
        GetoSpawnCurseRandomProcedureAdapter.enterRandomCursedSpiritInitialization();
        try {
            original.call(world, x, y, z, entity);
        } finally {
            GetoSpawnCurseRandomProcedureAdapter.exitRandomCursedSpiritInitialization();
        }
    }

    /** Every persistent data tag the procedure takes from an entity is recorded with its owner. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;getPersistentData()Lnet/minecraft/nbt/CompoundTag;"),
            remap = false, require = 1)
    private static CompoundTag jja$capturePersistentDataOwner(Entity owner, Operation<CompoundTag> original) {
        return GetoSpawnCurseRandomProcedureAdapter.capturePersistentDataOwner(owner, original.call(owner));
    }

    /**
     * The place was inferred: every CompoundTag.m_128379_ flag write in execute; the adapter reacts
     * only to the "Player" flag on a recorded spirit's tag.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128379_(Ljava/lang/String;Z)V"), remap = false, require = 1)
    private static void jja$onRandomCursedSpiritPlayerFlagWritten(CompoundTag tag, String key, boolean value,
            Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, value);
        GetoSpawnCurseRandomProcedureAdapter.onRandomCursedSpiritPlayerFlagWritten(entity, tag, key);
    }

    /**
     * The place was inferred: each entity the procedure adds to a server level is the random spirit,
     * initialized for the owner once it is added.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$onRandomCursedSpiritInitialized(ServerLevel level, Entity spirit, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        boolean added = original.call(level, spirit);
        if (added) {
            GetoSpawnCurseRandomProcedureAdapter.onRandomCursedSpiritInitialized(entity, spirit);
        }
        return added;
    }
}
