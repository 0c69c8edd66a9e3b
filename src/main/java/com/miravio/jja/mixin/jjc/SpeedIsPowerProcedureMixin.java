/*
 * Changes two kinds of calls in the native Speed Is Power procedure. Each velocity assignment
 * first goes through the adapter's targeted-velocity adjustment and then through its server
 * movement resolution, which also sees the world. After the native call applies the result, the
 * adapter is told that movement was applied. Each double written into a CompoundTag passes through
 * the adapter together with its key before it is stored.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.SpeedIsPowerProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SpeedIsPowerProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SpeedIsPowerProcedure.class, remap = false)
public abstract class SpeedIsPowerProcedureMixin {
    /**
     * Every m_20256_ call on an Entity in execute: the endpoint-solved velocity, then Naoya's top-speed
     * movement; the velocity is marked changed after it is applied.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$resolveServerMovementVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original,
            @Local(argsOnly = true) LevelAccessor world) {
        // Order matters here. adjustTargetedVelocity runs first, and its result is the input to
        // resolveServerMovementVelocity, so the movement resolution works on the already adjusted
        // vector.
        original.call(movedEntity, SpeedIsPowerProcedureAdapter.resolveServerMovementVelocity(world, movedEntity, SpeedIsPowerProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity)));
        // This runs only after the native call, so the adapter sees the velocity the entity now
        // holds.
        SpeedIsPowerProcedureAdapter.afterMovementApplied(movedEntity);
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute; only the cnt10 charge
     * counter changes.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveTopSpeedPunchChargeCounter(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        // The key is forwarded so the adapter can tell the counter apart from other writes. The
        // key reaches the tag unchanged; only the value may differ.
        original.call(tag, key, SpeedIsPowerProcedureAdapter.resolveTopSpeedPunchChargeCounter(entity, key, value));
    }
}
