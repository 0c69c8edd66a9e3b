/*
 * The native prayer song active tick is joined at two points. At the head, a JJA tick for the
 * entity runs before any native step. Later, every LogicAttackProcedure check the tick makes is
 * handed to the adapter together with the native verdict. The native check is still evaluated in
 * full first, so whatever it does happens as before, and the adapter decides only on top of its
 * result.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.PrayerSongOnEffectActiveTickProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.PrayerSongOnEffectActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PrayerSongOnEffectActiveTickProcedure.class, remap = false)
public abstract class PrayerSongOnEffectActiveTickProcedureMixin {
    /**
     * The song's JJA tick runs before the procedure's own.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$onActiveTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        // Only the entity reaches the adapter; the world and coordinates of the native call are
        // not passed on by this hook.
        PrayerSongOnEffectActiveTickProcedureAdapter.onActiveTick(entity);
    }

    /**
     * The place was inferred: the LogicAttackProcedure.execute checks in execute decide who near the
     * singer is weakened; the targeting policy may only narrow them.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"), remap = false, require = 1)
    private static boolean jja$allowWeakness(LevelAccessor world, Entity singer, Entity target, Operation<Boolean> original) {
        // The native verdict is evaluated as the first argument, before allowWeakness runs.
        return PrayerSongOnEffectActiveTickProcedureAdapter.allowWeakness(original.call(world, singer, target), world, singer, target);
    }
}
