package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SelfEmbodimentOfPerfectionActiveProcedureAdapter;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SelfEmbodimentOfPerfectionActiveProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SelfEmbodimentOfPerfectionActiveProcedure.class, remap = false)
public abstract class SelfEmbodimentOfPerfectionActiveProcedureMixin {

    /**
     * The reads of the domain expansion effect by which the procedure times its steps (inferred:
     * each LivingEntity.m_21124_ call in execute) see its duration on the native clock; other
     * effects read as they are.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false,
            require = 1)
    private static MobEffectInstance jja$adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            Operation<MobEffectInstance> original) {
        MobEffectInstance instance = original.call(livingEntity, effect);
        return effect == JjcEffects.get(JjcEffect.DOMAIN_EXPANSION)
                ? SelfEmbodimentOfPerfectionActiveProcedureAdapter.adjustDomainDuration(livingEntity, effect, instance)
                : instance;
    }

    /**
     * The domain's range: every read of the configured radius (MapVariables.DomainExpansionRadius)
     * in execute; the place was inferred. A non-living caster keeps the native value.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "FIELD", target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D", opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1)
    private static double jja$adjustDomainRange(double radius, @Local(argsOnly = true) Entity entity) {
        return entity instanceof LivingEntity livingEntity
                ? SelfEmbodimentOfPerfectionActiveProcedureAdapter.adjustDomainRange(livingEntity, radius)
                : radius;
    }

    /**
     * The procedure's attacks run inside the attack target selection and soul deformation
     * contexts; the whole of execute is taken as the bracketed region (inferred), and finally closes
     * both even on a throw, in the reverse order.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$attackContexts(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        SelfEmbodimentOfPerfectionActiveProcedureAdapter.jjaEnterAttackTargetSelectionContext();
        SelfEmbodimentOfPerfectionActiveProcedureAdapter.enterSoulDeformationAttackContext();
        try {
            original.call(world, x, y, z, entity);
        } finally {
            SelfEmbodimentOfPerfectionActiveProcedureAdapter.exitSoulDeformationAttackContext();
            SelfEmbodimentOfPerfectionActiveProcedureAdapter.jjaExitAttackTargetSelectionContext();
        }
    }
}
