package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.GaragaraProcedureAdapter;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.GaragaraProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GaragaraProcedure.class, remap = false)
public abstract class GaragaraProcedureMixin {

    /**
     * Opens the CE particle context at HEAD; the matching exit sits at every normal return of
     * execute, so the procedure's particles in between take the entity's color.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        GaragaraProcedureAdapter.enterCEParticleContext(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(CallbackInfo ci) {
        GaragaraProcedureAdapter.exitCEParticleContext();
    }

    /**
     * Every 6.0 literal in execute, the targeting step of AIEmberInsectsProcedureMixin's form
     * (literal and place inferred from that form).
     */
    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 6.0), remap = false, require = 1)
    private static double jja$scaleTargetingStep(double original, @Local(argsOnly = true) Entity entity) {
        return GaragaraProcedureAdapter.scaleTargetingStep(entity, original);
    }

    /**
     * Every Entity m_20256_ call in execute (which one is the targeted move is not shown here, so all
     * are taken; place inferred): the moved entity gets the endpoint-solved velocity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, GaragaraProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /** Every m_6469_ in execute runs inside the caster's physical-damage emission (place inferred). */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$enterPhysicalDamageEmission(Entity target, DamageSource source, float amount,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        try (DamageExecutionContext.Scope scope = GaragaraProcedureAdapter.enterPhysicalDamageEmission(entity)) {
            return original.call(target, source, amount);
        }
    }
}
