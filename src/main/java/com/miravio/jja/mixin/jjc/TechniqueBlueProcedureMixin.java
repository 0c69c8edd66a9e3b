/*
 * Lets the adapter reshape three points of the Blue procedure's execute: the boolean it branches
 * on, the outcome of the cnt5 chant comparison, and the entity it adds to the level. Each hook
 * receives the procedure's own entity argument through @Local, so the adapter can judge every
 * point by the caster. The chant and branch hooks change only the values the procedure reads. The
 * spawn hook changes the projectile before it enters the world.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueBlueProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueBlueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueBlueProcedure.class, remap = false)
public abstract class TechniqueBlueProcedureMixin {
    /**
     * The branch input: every crouch test in execute (place inferred).
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredBlueBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        // The returned value replaces the m_6144_ result at each matched call, so the procedure
        // branches on whatever the adapter returns.
        return TechniqueBlueProcedureAdapter.resolveConfiguredBlueBranch(entity, original);
    }

    /**
     * The place was inferred: the cnt5 comparison that lets the chant step on.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "getDouble", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D")
    @Expression("?.getDouble('cnt5') > ?")
    private static boolean jja$isChantStepReady(boolean original, @Local(argsOnly = true) Entity entity) {
        // The whole comparison result is replaced, not the cnt5 number, so the adapter sees only
        // whether the original test passed.
        return TechniqueBlueProcedureAdapter.isChantStepReady(entity, original);
    }

    /**
     * The place was inferred: every entity the procedure adds to the level is the Blue it fires,
     * prepared before it spawns.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"), remap = false, require = 1)
    private static boolean jja$prepareBlueBeforeSpawn(Level level, Entity projectile, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        // This runs before the add so the projectile is already prepared when the level receives
        // it.
        TechniqueBlueProcedureAdapter.prepareBlueBeforeSpawn(entity, projectile);
        // The spawn itself always happens, and the level's own result goes back to the procedure.
        return original.call(level, projectile);
    }
}
