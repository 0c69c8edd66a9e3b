package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.BlockDestroyAllDirectionProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierHardnessService;
import com.miravio.jja.jujutsu.barrier.de.DomainBlockReplacementService;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Block destruction reads barrier hardness through one cache, lets Hanami's wood protection set the
 * destroy speed, and records the domain holes it opens. resolveBarrierBreakDamageThreshold sits on
 * a value that nothing here shows: it is not joined.
 */
@Mixin(value = BlockDestroyAllDirectionProcedure.class, remap = false)
public abstract class BlockDestroyAllDirectionProcedureMixin {

    /**
     * The whole destruction runs inside the hardness cache; finally closes it even if the native
     * code throws. An active domain's policy may cancel it first.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$blockDestroyHardnessCache(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        if (BlockDestroyAllDirectionProcedureAdapter.shouldCancelDomainActiveBlockDestroy(entity)) {
            return;
        }
        try (DomainBarrierHardnessService.BlockDestroyScope scope =
                BlockDestroyAllDirectionProcedureAdapter.enterBlockDestroyHardnessCache(world)) {
            original.call(world, x, y, z, entity);
        }
    }

    /**
     * Every destroy speed read in execute.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;m_60800_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)F"),
            remap = false, require = 1)
    private static float jja$destroySpeed(BlockState state, BlockGetter level, BlockPos pos, Operation<Float> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        return BlockDestroyAllDirectionProcedureAdapter.resolveDestroySpeed(original.call(state, level, pos), state,
                world, entity);
    }

    /**
     * Every block set in execute (the domain hole replacement, inferred) runs inside a replacement
     * scope, and a placed hole is recorded for the linked barrier.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_7731_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"),
            remap = false, require = 1)
    private static boolean jja$domainHoleReplacement(LevelAccessor world, BlockPos pos, BlockState state, int flags,
            Operation<Boolean> original) {
        BlockState oldState = world.m_8055_(pos);
        DomainBlockReplacementService.ReplacementScope scope =
                BlockDestroyAllDirectionProcedureAdapter.beginDomainHoleReplacement(world, pos, state);
        boolean placed = original.call(world, pos, state, flags);
        scope.afterPlacement(placed);
        BlockDestroyAllDirectionProcedureAdapter.afterDomainHoleReplacement(world, pos, oldState, state, placed);
        return placed;
    }

    /**
     * Every block-tag test in execute is taken as the breakable-barrier test (inferred: which tag
     * is the barrier's is not shown); the tested position is not at hand there, so none is passed.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;m_204336_(Lnet/minecraft/tags/TagKey;)Z"),
            remap = false, require = 1)
    private static boolean jja$breakableBarrier(BlockState state, TagKey<Block> tag, Operation<Boolean> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        return BlockDestroyAllDirectionProcedureAdapter.shouldTreatAsBreakableBarrier(original.call(state, tag), state,
                world, null, entity);
    }
}
