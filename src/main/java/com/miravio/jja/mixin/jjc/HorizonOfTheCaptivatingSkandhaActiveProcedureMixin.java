package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.HorizonOfTheCaptivatingSkandhaActiveProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.HorizonOfTheCaptivatingSkandhaActiveProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The active domain's duration and range follow JJA's domain counters and radius.
 */
@Mixin(value = HorizonOfTheCaptivatingSkandhaActiveProcedure.class, remap = false)
public abstract class HorizonOfTheCaptivatingSkandhaActiveProcedureMixin {

    /**
     * Every read of the domain expansion effect in execute sees the duration counted by JJA; other
     * effects read as they are. The place was inferred from the adapter's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false, require = 1)
    private static MobEffectInstance jja$domainDuration(LivingEntity living, MobEffect effect,
            Operation<MobEffectInstance> original) {
        MobEffectInstance instance = original.call(living, effect);
        return effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()
                ? HorizonOfTheCaptivatingSkandhaActiveProcedureAdapter.adjustDomainDuration(living, effect, instance)
                : instance;
    }

    /**
     * Every read of the map's DomainExpansionRadius in execute; the place was inferred from the
     * adapter's range value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$domainRange(double range, @Local(argsOnly = true) Entity entity) {
        return entity instanceof LivingEntity living ? HorizonOfTheCaptivatingSkandhaActiveProcedureAdapter.adjustDomainRange(living, range) : range;
    }
}
