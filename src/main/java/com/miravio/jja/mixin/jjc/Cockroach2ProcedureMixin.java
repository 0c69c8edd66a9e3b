package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.Cockroach2ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.Cockroach2Procedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Cockroach2Procedure.class, remap = false)
public abstract class Cockroach2ProcedureMixin {
    /**
     * The place was inferred: each entity the procedure adds to a server level is a wave cockroach;
     * once it is added, the wave service adds the rest.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$onCockroachWaveEntityAdded(ServerLevel level, Entity cockroach, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        boolean added = original.call(level, cockroach);
        if (added) {
            Cockroach2ProcedureAdapter.onCockroachWaveEntityAdded(level, entity, cockroach);
        }
        return added;
    }
}
