/*
 * Reroutes JJC's reverse cursed technique effect tick through JJA's self-RCT adapter. The whole
 * tick runs inside a heal-command scope opened for the entity, and each heal the tick issues opens
 * a native-heal invocation in that context, so every heal happens while the command scope is open.
 * Between those brackets, the tick's key check, health and max-health reads, curse power cost
 * write, added effects and has-effect checks are each handed to the adapter. Each one goes with
 * its native value, which the adapter may keep or replace.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.forge.adapter.JjcSelfRctHealContext;
import com.miravio.jja.integration.jjc.forge.adapter.ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ReverseCursedTechniqueOnEffectActiveTickProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * JJC's RCT effect tick as JJA's self RCT: its channel key, the health it heals to and from, its
 * cost, the effects it adds, the stun it shortens and the heals it issues. The places inside
 * execute were inferred from the adapter's parameters.
 */
@Mixin(value = ReverseCursedTechniqueOnEffectActiveTickProcedure.class, remap = false)
public abstract class ReverseCursedTechniqueOnEffectActiveTickProcedureMixin {

    /** The whole tick is one self-RCT heal command, closed even when the tick throws. */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$enterHealCommand(Entity entity, Operation<Void> original) {
        try (JjcSelfRctHealContext.CommandScope scope = JjcSelfRctHealContext.enterCommand(entity)) {
            // The native tick runs with the same entity, so every handler below fires while this
            // scope is open.
            original.call(entity);
        }
    }

    /** Each heal the tick issues (LivingEntity.m_21153_) is capped and recorded in the command's context. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21153_(F)V"),
            remap = false,
            require = 1)
    private static void jja$beginNativeHeal(LivingEntity target, float health, Operation<Void> original) {
        // The native health goes to the context, and the call writes heal.targetHealth() instead,
        // so the context decides the value actually set. The invocation closes after the write,
        // including when the write throws.
        try (JjcSelfRctHealContext.NativeHealInvocation heal = JjcSelfRctHealContext.beginNativeHeal(target, health)) {
            original.call(target, heal.targetHealth());
        }
    }

    /** JJC's RCT key, the "PRESS_M" flag in the entity's data. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128471_(Ljava/lang/String;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$isSelfRctChannelActive(CompoundTag data, String key, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        // The native lookup always runs first, so the stored flag is what the adapter receives as
        // pressed.
        boolean pressed = original.call(data, key);
        // Only the PRESS_M key reaches the adapter. A boolean read under any other key returns its
        // stored value unchanged.
        return "PRESS_M".equals(key)
                ? ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter.isSelfRctChannelActive(entity, pressed)
                : pressed;
    }

    /**
     * Every current-health read in execute passes through the adapter, keyed on the tick's entity
     * argument rather than on the object the read was made on.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"),
            remap = false,
            require = 1)
    private static float jja$resolveSelfRctHealth(float original, @Local(argsOnly = true) Entity entity) {
        // A non-living entity cannot be passed as the adapter's LivingEntity, so the value read
        // natively is returned.
        return entity instanceof LivingEntity living
                ? ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter.resolveSelfRctHealth(living, original)
                : original;
    }

    /**
     * Max-health reads take the same path as the health reads, so both ends of the tick's heal
     * come from the adapter.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21233_()F"),
            remap = false,
            require = 1)
    private static float jja$resolveSelfRctMaxHealth(float original, @Local(argsOnly = true) Entity entity) {
        return entity instanceof LivingEntity living
                ? ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter.resolveSelfRctMaxHealth(living, original)
                : original;
    }

    /** The tick's cost, what its writes of PlayerCursePowerChange take away, is JJA's active cost. */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D",
                    opcode = Opcodes.PUTFIELD),
            remap = false,
            require = 1)
    private static void jja$resolveActiveSelfRctCost(JujutsucraftModVariables.PlayerVariables vars, double change,
            Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        // The native write stores the current value minus its cost, so the cost is recovered by
        // subtraction. For example, if PlayerCursePowerChange is 10 and the tick writes 4,
        // nativeCost is 6.
        double nativeCost = vars.PlayerCursePowerChange - change;
        // The write is rebuilt from the current value minus the adapter's cost. If the adapter
        // returns 9 for that cost of 6, the field becomes 10 - 9 = 1. A native write that raises
        // the field yields a negative nativeCost, which is passed on as it is.
        original.call(vars, vars.PlayerCursePowerChange
                - ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter.resolveActiveSelfRctCost(entity, nativeCost));
    }

    /**
     * Each effect the tick adds is swapped for the adapter's instance before the native add runs,
     * and the native boolean result is returned.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveActiveSelfRctEffect(LivingEntity living, MobEffectInstance effect,
            Operation<Boolean> original) {
        return original.call(living, ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter.resolveActiveSelfRctEffect(living, effect));
    }

    /** Every LivingEntity.m_21023_ in execute; the adapter acts on the STUN check only. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveStunReductionCondition(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        // The native has-effect check always runs, even where the adapter overrides its answer.
        // The adapter's boolean is what execute branches on.
        return ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter.resolveStunReductionCondition(
                living, effect, original.call(living, effect));
    }
}
