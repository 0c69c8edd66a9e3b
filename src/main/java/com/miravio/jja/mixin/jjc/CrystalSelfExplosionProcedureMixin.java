package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.CrystalSelfExplosionProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CrystalSelfExplosionProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CrystalSelfExplosionProcedure.class, remap = false)
public abstract class CrystalSelfExplosionProcedureMixin {

    /**
     * The self damage: every m_6469_ whose target is the procedure's own entity (place inferred);
     * hits on others stay native. The amount goes in resolved and the result comes out resolved.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveSelfDamage(Entity target, DamageSource source, float amount,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        if (target != entity) {
            return original.call(target, source, amount);
        }
        boolean hurt = original.call(target, source, CrystalSelfExplosionProcedureAdapter.resolveSelfDamageAmount(target, amount));
        return CrystalSelfExplosionProcedureAdapter.afterSelfDamage(target, hurt);
    }
}
