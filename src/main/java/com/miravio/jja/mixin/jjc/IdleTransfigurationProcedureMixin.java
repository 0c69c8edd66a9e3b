package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.IdleTransfigurationProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.IdleTransfigurationProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import java.util.List;
import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IdleTransfigurationProcedure.class, remap = false)
public abstract class IdleTransfigurationProcedureMixin {

    /**
     * Opens the CE particle context at HEAD; the matching exit sits at every normal return of
     * execute, so the procedure's particles in between take the entity's color.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        IdleTransfigurationProcedureAdapter.enterCEParticleContext(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(CallbackInfo ci) {
        IdleTransfigurationProcedureAdapter.exitCEParticleContext();
    }

    /** The onlyLiving flag the procedure leaves behind is cleared on every return path (place inferred). */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$clearOnlyLivingFlag(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        IdleTransfigurationProcedureAdapter.clearOnlyLivingFlag(entity);
    }

    /** Each entity search in execute (the attack's target selection; place inferred) runs in the selection context. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            remap = false, require = 1)
    private static <T extends Entity> List<T> jja$selectAttackTargets(LevelAccessor world, Class<T> type, AABB box,
            Predicate<? super T> filter, Operation<List<T>> original) {
        IdleTransfigurationProcedureAdapter.jjaEnterAttackTargetSelectionContext();
        try {
            return original.call(world, type, box, filter);
        } finally {
            IdleTransfigurationProcedureAdapter.jjaExitAttackTargetSelectionContext();
        }
    }

    /** Each m_6469_ in execute (the soul deformation hit; place inferred) runs in the soul deformation context. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$soulDeformationAttack(Entity target, DamageSource source, float amount,
            Operation<Boolean> original) {
        IdleTransfigurationProcedureAdapter.enterSoulDeformationAttackContext();
        try {
            return original.call(target, source, amount);
        } finally {
            IdleTransfigurationProcedureAdapter.exitSoulDeformationAttackContext();
        }
    }
}
