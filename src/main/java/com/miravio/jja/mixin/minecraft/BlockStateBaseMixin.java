/*
 * Lets the adapter replace a block state's collision shape: at the start of the three-argument
 * getCollisionShape it asks for an override and, if one comes back, returns it instead of
 * computing the vanilla shape.
 */
package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.BlockStateBaseAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {
    /** A non-null shape from the adapter is returned in place of the vanilla collision shape. */
    @Inject(
            method = "m_60742_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private void jja$overrideCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context,
                                            CallbackInfoReturnable<VoxelShape> cir) {
        // Cast through Object since the mixin class is not a BlockState type at compile time.
        VoxelShape override = BlockStateBaseAdapter.resolveCollisionShapeOverride((BlockState) (Object) this, level, pos, context);
        // null means no override, so vanilla then computes the shape as usual.
        if (override != null) {
            // setReturnValue also cancels, so vanilla's body never runs for this call.
            cir.setReturnValue(override);
        }
    }
}
