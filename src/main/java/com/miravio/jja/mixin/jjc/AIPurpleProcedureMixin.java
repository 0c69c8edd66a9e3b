package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.AIPurpleProcedureAdapter;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIPurpleProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIPurpleProcedure.class, remap = false)
public abstract class AIPurpleProcedureMixin {

    /** A pending Hollow Purple seed is ticked by JJA and skips the normal Purple tick. */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$tickPendingHollowPurpleSeed(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (AIPurpleProcedureAdapter.tickPendingHollowPurpleSeed(world, x, y, z, entity)) {
            ci.cancel();
        }
    }

    /** Every hurt the Purple deals (Entity.m_6469_ in execute) counts as the Purple projectile's logical hit. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false,
            require = 1)
    private static boolean jja$hurtAsPurpleProjectile(Entity target, DamageSource source, float amount,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        try (DamageExecutionContext.Scope scope = AIPurpleProcedureAdapter.enterPurpleProjectileLogicalHitCue(entity)) {
            return original.call(target, source, amount);
        }
    }

    /**
     * The distance decay of the Purple's damage: the base of the first Math.pow in execute (the
     * place was inferred).
     */
    @ModifyArg(
            method = "execute",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;pow(DD)D", ordinal = 0),
            index = 0,
            remap = false,
            require = 1)
    private static double jja$resolveDistanceDamageDecayBase(double original) {
        return AIPurpleProcedureAdapter.resolveDistanceDamageDecayBase(original);
    }
}
