package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.PlayerTickEventProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.PlayerTickEventProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs JJA's per-tick player hooks after the native player tick, and settles cursed energy on the
 * procedure's own reads and writes of the player variables.
 */
@Mixin(value = PlayerTickEventProcedure.class, remap = false)
public abstract class PlayerTickEventProcedureMixin {

    /**
     * RETURN covers every return of execute, so the hooks run even when the native tick stops early.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterPlayerTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        if (entity == null) {
            return;
        }
        PlayerTickEventProcedureAdapter.applyCTStepHeight(entity);
        PlayerTickEventProcedureAdapter.tickSimpleDomainAnimationStop(entity);
        PlayerTickEventProcedureAdapter.tickCEParticleVisibility(entity);
        PlayerTickEventProcedureAdapter.tickHanamiEyeDefenseRefresh(entity);
        PlayerTickEventProcedureAdapter.tickOkkotsuRikaHudSync(entity);
        PlayerTickEventProcedureAdapter.tickMiguelPrayerSong(entity);
    }

    /**
     * The tick interval of the native settlement: the first int 20 in execute (the place was
     * inferred), so settlement runs every tick and recovery is paid in whole units with the
     * fraction carried over.
     */
    @ModifyConstant(method = "execute", constant = @Constant(intValue = 20, ordinal = 0), remap = false, require = 1)
    private static int jja$modifyTickInterval(int originalInterval) {
        return PlayerTickEventProcedureAdapter.modifyTickInterval(originalInterval);
    }

    /**
     * The queued change: the first read of PlayerCursePowerChange in execute (the place was
     * inferred), priced by JJA before the native settlement uses it.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D",
                    opcode = Opcodes.GETFIELD,
                    ordinal = 0),
            remap = false,
            require = 1)
    private static double jja$settleQueuedSpend(
            JujutsucraftModVariables.PlayerVariables playerVars,
            Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return PlayerTickEventProcedureAdapter.settleQueuedSpend(entity, playerVars, original.call(playerVars));
    }

    /**
     * Every write of PlayerCursePower in execute (the place was inferred): what the native write
     * gains over the current power is the recovery JJC asks for, which JJA pays in whole units. A
     * write that lowers the power is JJC's own settlement and always goes through; a gain is
     * written only as JJA's recovery.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePower:D",
                    opcode = Opcodes.PUTFIELD),
            remap = false,
            require = 1)
    private static void jja$settleNaturalRecovery(
            JujutsucraftModVariables.PlayerVariables playerVars,
            double jjcPower,
            Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        double current = playerVars.PlayerCursePower;
        long recovery = PlayerTickEventProcedureAdapter.settleNaturalRecovery(entity, playerVars, jjcPower - current);
        if (PlayerTickEventProcedureAdapter.shouldApplySettlement(jjcPower < current, playerVars, recovery)) {
            original.call(playerVars, PlayerTickEventProcedureAdapter.applyNaturalRecovery(entity, playerVars, jjcPower, recovery));
        }
    }

    /**
     * The health the native tick reads: every LivingEntity.m_21223_ in execute (the place was
     * inferred), resolved to the body-health effective value.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"),
            remap = false,
            require = 1)
    private static float jja$getEffectiveHealth(float jjcHealth, @Local(argsOnly = true) Entity entity) {
        return PlayerTickEventProcedureAdapter.getEffectiveHealth(entity, jjcHealth);
    }
}
