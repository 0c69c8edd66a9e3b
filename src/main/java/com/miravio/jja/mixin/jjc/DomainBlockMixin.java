package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainBlockAdapter;

import java.util.function.ToIntFunction;

import net.mcreator.jujutsucraft.block.DomainBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * The domain block (target inferred from the adapter's name and the jujutsucraft:domain block)
 * emits no light. resolveScheduledTickDelay is not joined: the runtime name of the scheduled tick
 * call it would sit on appears nowhere in the tree.
 */
@Mixin(value = DomainBlock.class, remap = false)
public abstract class DomainBlockMixin {

    /**
     * The light level its constructor gives the block's properties (inferred: each
     * Properties.m_60953_ call in the constructor).
     */
    @ModifyArg(method = "<init>", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockBehaviour$Properties;m_60953_(Ljava/util/function/ToIntFunction;)Lnet/minecraft/world/level/block/state/BlockBehaviour$Properties;"),
            index = 0, remap = false, require = 1)
    private static ToIntFunction<BlockState> jja$resolveLightLevel(ToIntFunction<BlockState> lightLevel) {
        return DomainBlockAdapter.resolveLightLevel(lightLevel);
    }
}
