package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.Demotion1RightclickedProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.Demotion1RightclickedProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the native demotion with the adapter's demotion target and body-health reset
 * transaction and remaps its revoke commands. The advancement and fame-clamp remaps sit on values
 * the adapter does not name and are not joined here.
 */
@Mixin(value = Demotion1RightclickedProcedure.class, remap = false)
public abstract class Demotion1RightclickedProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$beginNativeDemotion(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        Demotion1RightclickedProcedureAdapter.beginNativeDemotion(entity);
    }

    /**
     * The transaction is finished and the mapping cleared after the procedure ends, on every return
     * path, so later commands on this thread are not remapped.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$finishNativeDemotion(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        Demotion1RightclickedProcedureAdapter.finishBodyHealthReset(entity);
        Demotion1RightclickedProcedureAdapter.clearNativeDemotion();
    }

    /** Every command the procedure runs (place inferred); only the two native revoke commands change. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false, require = 1)
    private static int jja$remapDemotionCommand(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original) {
        return original.call(commands, source, Demotion1RightclickedProcedureAdapter.remapDemotionCommand(command));
    }
}
