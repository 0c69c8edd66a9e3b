package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.HanamiSpear1ProcedureAdapter;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiRootSpawnService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.HanamiSpear1Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = HanamiSpear1Procedure.class, remap = false)
public abstract class HanamiSpear1ProcedureMixin {

    /** Every CompoundTag m_128347_ write in execute; the charge counter write captures the charged root target. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveChargeCounterWrite(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, HanamiSpear1ProcedureAdapter.resolveChargeCounterWrite(entity, key, value));
    }

    /**
     * Each root added to the level (place inferred): the native add takes the plan's root, and the
     * plan adds or discards the rest of the charged spread after it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$prepareInitialRoot(ServerLevel level, Entity root, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        HanamiRootSpawnService.RootSpawnPlan plan = HanamiSpear1ProcedureAdapter.prepareInitialRoot(level, entity, root);
        boolean added = original.call(level, plan.nativeRoot());
        plan.afterNativeSpawn(added);
        return added;
    }
}
