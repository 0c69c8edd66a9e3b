/*
 * Calls PiercingOxProcedureAdapter.execute with the same world, position and ox entity at the
 * start of each AttackPiecingOxProcedure.execute call.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.PiercingOxProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackPiecingOxProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AttackPiecingOxProcedure.class, remap = false)
public abstract class AttackPiecingOxProcedureMixin {
    @Inject(
            method = "execute",
            at = @At("HEAD"),
            require = 1
    )
    private static void jja$prepareAcceleratingStraightCharge(LevelAccessor world, double x, double y, double z, Entity ox,
            CallbackInfo callbackInfo) {
        // The adapter runs first and the native body still follows, since a HEAD injection of this
        // kind never cancels. Changes the adapter makes to ox are what the native logic then
        // reads.
        PiercingOxProcedureAdapter.execute(world, x, y, z, ox);
    }
}
