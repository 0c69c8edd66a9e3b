package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.DomainExpansionCreateBarrierProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionCreateBarrierProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Barrier creation: the start is recorded with the configured radius, the barrierless crouch check
 * and roll follow JJA, the native barrier build also runs in the linked space, and the slowness on
 * others follows JJA. forceBarrierlessDomainSelectCheck is not joined: nothing shows where it sits.
 */
@Mixin(value = DomainExpansionCreateBarrierProcedure.class, remap = false)
public abstract class DomainExpansionCreateBarrierProcedureMixin {

    /**
     * The imbue session is latched, then the start is recorded with the map's configured radius.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$onBarrierCreateStart(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        DomainExpansionCreateBarrierProcedureAdapter.latchDomainImbueSessionAtBarrierStart(entity);
        DomainExpansionCreateBarrierProcedureAdapter.onBarrierCreateStart(entity,
                JujutsucraftModVariables.MapVariables.get(world).DomainExpansionRadius);
    }

    /**
     * Every crouch check of the procedure's entity; the place was inferred from the adapter's name.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$barrierlessCrouchCheck(boolean crouching, @Local(argsOnly = true) Entity entity) {
        return DomainExpansionCreateBarrierProcedureAdapter.resolveBarrierlessDomainCrouchCheck(entity, crouching);
    }

    /**
     * Every Math.random() roll in execute; the place was inferred from the adapter's name.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Ljava/lang/Math;random()D"),
            remap = false, require = 1)
    private static double jja$reservedBarrierlessRoll(double roll, @Local(argsOnly = true) Entity entity) {
        return DomainExpansionCreateBarrierProcedureAdapter.resolveReservedBarrierlessDomainRoll(roll, entity);
    }

    /**
     * The native build (DomainExpansionBattleProcedure, inferred) is observed, runs, and runs again
     * in the linked space.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/DomainExpansionBattleProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            remap = false, require = 1)
    private static void jja$nativeBarrierBuild(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        DomainExpansionCreateBarrierProcedureAdapter.observeNativeBarrierInvocation(entity);
        original.call(world, x, y, z, entity);
        DomainExpansionCreateBarrierProcedureAdapter.runNativeBarrierBuildInLinkedSpace(world, entity,
                (buildWorld, buildX, buildY, buildZ, buildEntity) -> original.call(buildWorld, buildX, buildY, buildZ,
                        buildEntity));
    }

    /**
     * Every effect execute applies (inferred: each LivingEntity.m_7292_ call); a slowness on anyone
     * but the procedure's entity is applied only when the adapter allows it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 1)
    private static boolean jja$nearbySlowness(LivingEntity target, MobEffectInstance effect, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        if (target != entity && effect.m_19544_() == MobEffects.f_19597_
                && !DomainExpansionCreateBarrierProcedureAdapter.shouldApplyNearbySlowness(target, effect)) {
            return false;
        }
        return original.call(target, effect);
    }
}
