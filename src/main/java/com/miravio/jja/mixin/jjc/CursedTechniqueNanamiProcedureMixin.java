package com.miravio.jja.mixin.jjc;

import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueNanamiProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Nanami's line segment toggle, in the shape of CursedTechniqueKugisakiProcedureMixin (the places were inferred). */
@Mixin(value = CursedTechniqueNanamiProcedure.class, remap = false)
public abstract class CursedTechniqueNanamiProcedureMixin {

    /** The toggle is recognised from the current skill before the native procedure runs (which may change it). */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$shouldToggleLineSegment(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Share("jja$toggle") LocalBooleanRef toggle) {
        toggle.set(NanamiJjcHooks.shouldToggleLineSegment(entity));
    }

    /** Each read of the "skill" key in execute: the toggle hides its skill from the native procedure. */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('skill')")
    private static double jja$resolveNativeSkillInput(double skill, @Share("jja$toggle") LocalBooleanRef toggle) {
        return NanamiJjcHooks.resolveNativeSkillInput(toggle.get(), skill);
    }

    /** The toggle follows the native procedure, on every return path. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$toggleLineSegmentAfterJjc(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Share("jja$toggle") LocalBooleanRef toggle) {
        if (toggle.get()) {
            NanamiJjcHooks.toggleLineSegmentAfterJjc(entity);
        }
    }
}
