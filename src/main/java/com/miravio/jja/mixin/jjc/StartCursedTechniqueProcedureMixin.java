package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.StartCursedTechniqueProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the technique start with JJA's technique-start scope and runs JJA's start hooks on the
 * procedure's reads of CE and cost, the skill it stores, the held item it checks and the effects it
 * adds. The places inside execute were inferred from the adapter's parameters; the usage, cost
 * queueing and item-casting hooks stay unjoined (see the README).
 */
@Mixin(value = StartCursedTechniqueProcedure.class, remap = false)
public abstract class StartCursedTechniqueProcedureMixin {

    /**
     * The start hooks (summon control, upkeep, lifecycle) run as the start begins, before the body
     * records the started charge kind, which onTechniqueStarted clears.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterTechniqueStartScope(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        StartCursedTechniqueProcedureAdapter.enterTechniqueStartScope(entity);
        StartCursedTechniqueProcedureAdapter.onTechniqueStarted(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitTechniqueStartScope(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        StartCursedTechniqueProcedureAdapter.exitTechniqueStartScope(entity);
    }

    /** Every read of PlayerCursePower in execute: the CE the start may spend is the effective one. */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePower:D",
                    opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1)
    private static double jja$getEffectiveCE(
            JujutsucraftModVariables.PlayerVariables vars,
            Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return StartCursedTechniqueProcedureAdapter.getEffectiveCE(entity, original.call(vars));
    }

    /** Every read of PlayerSelectCurseTechniqueCost in execute: the cost at run time. */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerSelectCurseTechniqueCost:D",
                    opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1)
    private static double jja$resolveRuntimeTechniqueCost(
            JujutsucraftModVariables.PlayerVariables vars,
            Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return StartCursedTechniqueProcedureAdapter.resolveRuntimeTechniqueCost(entity, original.call(vars));
    }

    /** The started skill: the "skill" double the procedure stores in the entity's data. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"),
            remap = false,
            require = 1)
    private static void jja$resolveStartedSkillValue(
            CompoundTag data,
            String key,
            double value,
            Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(data, key, "skill".equals(key)
                ? StartCursedTechniqueProcedureAdapter.resolveStartedSkillValue(entity, value)
                : value);
    }

    /** Every held item the procedure checks: an unused held loudspeaker reads as the loudspeaker. */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;m_41720_()Lnet/minecraft/world/item/Item;"),
            remap = false,
            require = 1)
    private static Item jja$resolveHeldLoudspeaker(Item fallback, @Local(argsOnly = true) Entity entity) {
        return StartCursedTechniqueProcedureAdapter.resolveHeldLoudspeakerForTechniqueStart(entity, fallback);
    }

    /**
     * The cooldown effects the procedure builds: COOLDOWN_TIME's duration is scaled (zone, debug
     * override), COOLDOWN_TIME_COMBAT's gets the physical combat adjustment.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "NEW", target = "(Lnet/minecraft/world/effect/MobEffect;IIZZ)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false,
            require = 1)
    private static MobEffectInstance jja$scaleCooldownDuration(
            MobEffect effect,
            int duration,
            int amplifier,
            boolean ambient,
            boolean visible,
            Operation<MobEffectInstance> original,
            @Local(argsOnly = true) Entity entity) {
        if (effect == JujutsucraftModMobEffects.COOLDOWN_TIME.get()) {
            duration = StartCursedTechniqueProcedureAdapter.scaleCooldownTimeDuration(entity, duration);
        } else if (effect == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()) {
            duration = StartCursedTechniqueProcedureAdapter.adjustPhysicalCombatCooldown(entity, duration);
        }
        return original.call(effect, duration, amplifier, ambient, visible);
    }

    /**
     * Every effect the procedure adds: a suppressed one is added with duration 0, the charge kind
     * of a cooldown is recorded, and the cooldown's duration and effect are JJA's.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$addStartedEffect(
            LivingEntity living,
            MobEffectInstance effect,
            Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        if (StartCursedTechniqueProcedureAdapter.shouldSuppressStartedCursedTechniqueEffect(entity, effect)) {
            effect = StartCursedTechniqueProcedureAdapter.resolveSuppressedStartedEffect(effect);
        }
        StartCursedTechniqueProcedureAdapter.recordStartedTechniqueChargeKind(entity, effect);
        int duration = StartCursedTechniqueProcedureAdapter.adjustStartedCooldownDuration(entity, effect, effect.m_19557_());
        return original.call(living, StartCursedTechniqueProcedureAdapter.resolveStartedCooldownEffect(entity, effect, duration));
    }
}
