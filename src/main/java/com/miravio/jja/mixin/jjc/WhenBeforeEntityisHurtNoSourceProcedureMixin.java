package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.WhenBeforeEntityisHurtNoSourceProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.WhenBeforeEntityisHurtNoSourceProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * allowDamageDomainAmplificationMastery names no decision inside the procedure and is not joined
 * here.
 */
@Mixin(value = WhenBeforeEntityisHurtNoSourceProcedure.class, remap = false)
public abstract class WhenBeforeEntityisHurtNoSourceProcedureMixin {
    /**
     * The place was inferred: every Math.random() draw in execute is the reverse cursed technique
     * grant roll, scaled by the entity's missing health.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Ljava/lang/Math;random()D"), remap = false, require = 1)
    private static double jja$scaleReverseCursedTechniqueGrantRandom(double random, @Local(argsOnly = true) Entity entity) {
        return WhenBeforeEntityisHurtNoSourceProcedureAdapter.scaleReverseCursedTechniqueGrantRandom(random, entity);
    }
}
