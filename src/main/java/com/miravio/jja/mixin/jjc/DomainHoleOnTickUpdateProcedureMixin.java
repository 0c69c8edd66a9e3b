/*
 * Wraps each block set made by the native domain hole tick procedure in a repair scope from the
 * block replacement service. The adapter opens the scope for the position before the native set
 * runs, and afterRepair closes it once the set has returned. The placement result passes through
 * unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainHoleOnTickUpdateProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.DomainBlockReplacementService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.DomainHoleOnTickUpdateProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DomainHoleOnTickUpdateProcedure.class, remap = false)
public abstract class DomainHoleOnTickUpdateProcedureMixin {

    /**
     * Every block set in execute (the hole's repair, inferred) runs inside a repair scope that
     * records the restoration after it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_7731_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"),
            remap = false, require = 1)
    private static boolean jja$domainHoleRepair(LevelAccessor world, BlockPos pos, BlockState state, int flags,
            Operation<Boolean> original) {
        // The scope is opened before the set, so the service can look at the position while it
        // still holds the hole.
        DomainBlockReplacementService.DomainHoleRepairScope scope =
                DomainHoleOnTickUpdateProcedureAdapter.beginDomainHoleRepair(world, pos);
        boolean placed = original.call(world, pos, state, flags);
        // afterRepair runs once the set has returned, whether placed is true or false.
        scope.afterRepair();
        // The native caller sees the set's own result, so its flow is unaffected by the scope.
        return placed;
    }
}
