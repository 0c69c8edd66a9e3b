package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.HanamiFlowerOfferingProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.mcreator.jujutsucraft.procedures.HanamiFlowerOfferingProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = HanamiFlowerOfferingProcedure.class, remap = false)
public abstract class HanamiFlowerOfferingProcedureMixin {

    /**
     * The whole procedure runs inside the CE particle context and, when the sure-hit conditions
     * hold, the domain sure-hit scope; both close even on a throw.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$runInFlowerOfferingScopes(Entity entity, Operation<Void> original) {
        HanamiFlowerOfferingProcedureAdapter.enterCEParticleContext(entity);
        try (HanamiFlowerOfferingProcedureAdapter.DomainSureHitScope scope =
                HanamiFlowerOfferingProcedureAdapter.enterDomainSureHitScope(entity)) {
            original.call(entity);
        } finally {
            HanamiFlowerOfferingProcedureAdapter.exitCEParticleContext();
        }
    }

    /** Every block-tag test in execute; the block tested is kept for the setblock command that follows. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;m_204336_(Lnet/minecraft/tags/TagKey;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolvePlantTagMatch(BlockState state, TagKey<Block> tag, Operation<Boolean> original,
            @Share("jja$plant") LocalRef<BlockState> plant) {
        plant.set(state);
        return HanamiFlowerOfferingProcedureAdapter.resolvePlantTagMatch(state, tag, original.call(state, tag));
    }

    /** Every command the procedure runs, rewritten for the plant block last tested (place inferred). */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false, require = 1)
    private static int jja$resolveSetBlockCommand(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Share("jja$plant") LocalRef<BlockState> plant) {
        return original.call(commands, source, plant.get() == null ? command
                : HanamiFlowerOfferingProcedureAdapter.resolveSetBlockCommand(plant.get(), command));
    }
}
