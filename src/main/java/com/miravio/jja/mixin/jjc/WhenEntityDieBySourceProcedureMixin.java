package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.WhenEntityDieBySourceProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.WhenEntityDieBySourceProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WhenEntityDieBySourceProcedure.class, remap = false)
public abstract class WhenEntityDieBySourceProcedureMixin {

    /**
     * A non-player Mahito killer's kill procedure runs after the native death-by-source handling,
     * on every return path. The dead entity is the first Entity argument, the source the second.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$executeNonPlayerMahitoKillProcedure(CallbackInfo ci,
            @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true, ordinal = 0) Entity entity,
            @Local(argsOnly = true, ordinal = 1) Entity sourceentity) {
        WhenEntityDieBySourceProcedureAdapter.executeNonPlayerMahitoKillProcedure(world, entity, sourceentity);
    }
}
