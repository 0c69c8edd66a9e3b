package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.JujutsuBarrierUpdateTickProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.JujutsuBarrierUpdateTickProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * resolveRestoredBlockDecision is not joined: the restore decision it stands for is not shown here.
 * The isManagedShadowRestore overloads are reached through the adapter's other hooks.
 */
@Mixin(value = JujutsuBarrierUpdateTickProcedure.class, remap = false)
public abstract class JujutsuBarrierUpdateTickProcedureMixin {

    /**
     * The barrier block's tick is taken as the restore region (inferred): the stored block entity is
     * put back when it ends, even on a throw, and the restoration is observed after it.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$restoreBlockEntity(LevelAccessor world, double x, double y, double z,
            Operation<Void> original) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        try (BarrierBlockRestorationService.BarrierRemovalScope scope =
                JujutsuBarrierUpdateTickProcedureAdapter.beginBlockEntityRestore(world, pos)) {
            original.call(world, x, y, z);
        }
        JujutsuBarrierUpdateTickProcedureAdapter.afterNativeBarrierRestore(world, pos);
    }

    /**
     * The old block name the barrier restores (inferred: each CompoundTag.m_128461_ read in
     * execute); a managed shadow block restores none.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/nbt/CompoundTag;m_128461_(Ljava/lang/String;)Ljava/lang/String;"),
            remap = false,
            require = 1)
    private static String jja$resolveNativeOldBlockName(String original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true, ordinal = 0) double x, @Local(argsOnly = true, ordinal = 1) double y,
            @Local(argsOnly = true, ordinal = 2) double z) {
        return JujutsuBarrierUpdateTickProcedureAdapter.resolveNativeOldBlockName(
                world, BlockPos.m_274561_(x, y, z), original);
    }
}
