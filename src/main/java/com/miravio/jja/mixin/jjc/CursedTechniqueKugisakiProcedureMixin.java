/*
 * Splits each Kugisaki technique execute call by a route that
 * CursedTechniqueKugisakiProcedureAdapter chooses from the entity at HEAD. The route lives in a
 * per-call @Share slot, which the skill-key hook and the RETURN hook read. Every "skill" key read
 * inside execute goes through the adapter's fallback check: the real value when the native
 * fallback applies, otherwise an adapter-chosen value. After the native procedure returns, the
 * adapter runs the route's own handling with the caller's world, coordinates and entity.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueKugisakiProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueKugisakiProcedureAdapter.ExecutionRoute;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueKugisakiProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedTechniqueKugisakiProcedure.class, remap = false)
public abstract class CursedTechniqueKugisakiProcedureMixin {

    /** The route is fixed from the current skill before the native procedure runs (which may change it). */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$classify(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Share("jja$route") LocalRef<ExecutionRoute> route) {
        // Nothing else writes this slot, so the value set here is the one seen by both later hooks
        // in this call.
        route.set(CursedTechniqueKugisakiProcedureAdapter.classify(entity));
    }

    /** Each read of the "skill" key in execute: a custom route hides its skill from the native procedure. */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('skill')")
    private static double jja$resolveNativeSkillInput(double skill, @Share("jja$route") LocalRef<ExecutionRoute> route) {
        // The fallback test runs on every skill read, not once per call; with a fallback route the
        // native code sees exactly what the tag holds.
        return CursedTechniqueKugisakiProcedureAdapter.shouldRunNativeFallback(route.get())
                ? skill : CursedTechniqueKugisakiProcedureAdapter.resolveNativeSkillInput(route.get(), skill);
    }

    /** The route's own handling follows the native procedure, on every return path. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$executeAfterJjc(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true, ordinal = 0) double x, @Local(argsOnly = true, ordinal = 1) double y,
            @Local(argsOnly = true, ordinal = 2) double z, @Local(argsOnly = true) Entity entity,
            @Share("jja$route") LocalRef<ExecutionRoute> route) {
        // The coordinates are selected by ordinal among the three double arguments (0, 1, 2 for x,
        // y, z), so reordering them would swap the positions passed on.
        CursedTechniqueKugisakiProcedureAdapter.executeAfterJjc(route.get(), world, x, y, z, entity);
    }
}
