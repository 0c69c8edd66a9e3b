package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AIWoodenSpear2ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIWoodenSpear2Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = AIWoodenSpear2Procedure.class, remap = false)
public abstract class AIWoodenSpear2ProcedureMixin {
    /**
     * The place was inferred: every CompoundTag.m_128459_ read in execute; the adapter changes only
     * a flower root's base Damage.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolveFlowerRootAwareDouble(CompoundTag tag, String key, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return AIWoodenSpear2ProcedureAdapter.resolveFlowerRootAwareDouble(key, original.call(tag, key), entity);
    }

    /**
     * As in AIWoodenSpearProcedureMixin: with no ordinal, every 60.0 literal in execute is routed
     * through resolveWoodenRootLifetime.
     */
    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 60.0), remap = false, require = 1)
    private static double jja$extendWoodenRootLifetime(double originalLifetime, @Local(argsOnly = true) Entity entity) {
        return AIWoodenSpear2ProcedureAdapter.resolveWoodenRootLifetime(entity, originalLifetime);
    }

    /**
     * The place was inferred: every m_20256_ call on an Entity in execute is taken as the velocity
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AIWoodenSpear2ProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
