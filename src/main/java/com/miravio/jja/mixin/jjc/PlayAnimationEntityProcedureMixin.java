package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.PlayAnimationEntityProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.PlayAnimationEntityProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = PlayAnimationEntityProcedure.class, remap = false)
public abstract class PlayAnimationEntityProcedureMixin {
    /**
     * The animation the procedure plays is first resolved for body health: a physical attack plays on
     * the arm that can still strike.
     */
    @ModifyVariable(method = "execute", at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private static String jja$resolveBodyHealthPhysicalAnimationName(String animation, Entity entity) {
        return PlayAnimationEntityProcedureAdapter.resolveBodyHealthPhysicalAnimationName(entity, animation);
    }
}
