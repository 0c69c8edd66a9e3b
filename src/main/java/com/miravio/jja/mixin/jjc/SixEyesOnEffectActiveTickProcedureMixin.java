package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.SixEyesOnEffectActiveTickProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SixEyesOnEffectActiveTickProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * markSixEyesOverlayTarget names no call or value that holds the overlay target and is not joined
 * here.
 */
@Mixin(value = SixEyesOnEffectActiveTickProcedure.class, remap = false)
public abstract class SixEyesOnEffectActiveTickProcedureMixin {
    /** The viewer's context opens at HEAD; the matching clear sits at every normal return of execute. */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$beginVisibleCEParticleContext(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        SixEyesOnEffectActiveTickProcedureAdapter.beginVisibleCEParticleContext(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$clearVisibleCEParticleContext(CallbackInfo ci) {
        SixEyesOnEffectActiveTickProcedureAdapter.clearVisibleCEParticleContext();
    }

    /**
     * The place was inferred: every command the procedure runs is a visible CE particle command; the
     * entity it runs as is marked first, then the command is remapped for it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false, require = 1)
    private static int jja$remapVisibleCEParticleCommand(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original) {
        SixEyesOnEffectActiveTickProcedureAdapter.markVisibleCEParticleEntity(source.m_81373_());
        return original.call(commands, source, SixEyesOnEffectActiveTickProcedureAdapter.remapVisibleCEParticleCommand(command));
    }

    /** Every CompoundTag.m_128359_ string write in execute; the adapter rewrites only the DataSixEyes lines. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128359_(Ljava/lang/String;Ljava/lang/String;)V"), remap = false, require = 1)
    private static void jja$resolveSixEyesDataLine(CompoundTag tag, String key, String value, Operation<Void> original) {
        original.call(tag, key, SixEyesOnEffectActiveTickProcedureAdapter.resolveSixEyesDataLine(tag, key, value));
    }
}
