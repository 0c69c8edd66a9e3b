/*
 * Runs DivineDogProcedureAdapter.prepareIncompleteTick on the summoned entity at the start of
 * every AIDivinDogProcedure.execute call, before the procedure's own AI logic.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DivineDogProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIDivinDogProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIDivinDogProcedure.class, remap = false)
public abstract class AIDivinDogProcedureMixin {
    @Inject(
            method = "execute",
            at = @At("HEAD"),
            require = 1
    )
    private static void jja$prepareIncompleteDogAi(LevelAccessor world, double x, double y, double z, Entity summon,
            CallbackInfo callbackInfo) {
        // The injection is not cancellable, so the procedure body always continues afterwards and
        // sees any change the adapter made to summon.
        DivineDogProcedureAdapter.prepareIncompleteTick(summon);
    }
}
