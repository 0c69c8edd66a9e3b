/*
 * Changes ThinIceBreakerProcedure.execute in two ways. Every m_6144_ result it reads is replaced
 * by ThinIceBreakerProcedureAdapter's configured branch choice. The whole call also runs between
 * an enter and an exit on the adapter, which bracket a thin ice window for the entity.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.ThinIceBreakerProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.ThinIceBreakerProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ThinIceBreakerProcedure.class, remap = false)
public abstract class ThinIceBreakerProcedureMixin {
    /**
     * The branch input: every crouch test in execute (place inferred).
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredThinIceBreakerBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        // The adapter gets the entity and the native crouch result, and its return alone decides
        // which branch execute takes.
        return ThinIceBreakerProcedureAdapter.resolveConfiguredThinIceBreakerBranch(entity, original);
    }

    /**
     * The place was inferred: the whole procedure is the counter's thin ice window; it closes even when
     * the procedure throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$counterInThinIceWindow(LevelAccessor world, double x, double y, double z, Entity entity, Operation<Void> original) {
        // The window opens before any native code runs, so every read inside execute, including
        // the branch test above, happens inside it.
        ThinIceBreakerProcedureAdapter.enterCounterInThinIceWindow(entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            // finally keeps enter and exit paired: if execute throws, the window still closes and
            // cannot stay open into later calls.
            ThinIceBreakerProcedureAdapter.exitCounterInThinIceWindow();
        }
    }
}
