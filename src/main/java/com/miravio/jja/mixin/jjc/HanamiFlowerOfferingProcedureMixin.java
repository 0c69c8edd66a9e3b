/*
 * Hooks the flower offering procedure's execute at four points that share state within one call
 * through @Share. HEAD opens the CE particle context and stores a sure-hit scope, which RETURN
 * closes before exiting the particle context. Each block-tag test records the tested block and
 * lets the adapter settle the match. Each command run is then rewritten by the adapter for the
 * last recorded block, so a command is only rewritten after some tag test has run in the same
 * call.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.HanamiFlowerOfferingProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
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
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HanamiFlowerOfferingProcedure.class, remap = false)
public abstract class HanamiFlowerOfferingProcedureMixin {

    /**
     * Enters the CE particle context at HEAD, and the domain sure-hit scope when its conditions
     * hold; both close at every normal return of execute.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterFlowerOfferingScopes(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Share("jja$sureHit") LocalRef<HanamiFlowerOfferingProcedureAdapter.DomainSureHitScope> sureHit) {
        // The particle context opens before the scope is entered, and the RETURN handler undoes
        // the two in the reverse order.
        HanamiFlowerOfferingProcedureAdapter.enterCEParticleContext(entity);
        sureHit.set(HanamiFlowerOfferingProcedureAdapter.enterDomainSureHitScope(entity));
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitFlowerOfferingScopes(CallbackInfo ci,
            @Share("jja$sureHit") LocalRef<HanamiFlowerOfferingProcedureAdapter.DomainSureHitScope> sureHit) {
        // This is the scope stored at HEAD in the same call. close is called on it without a
        // check, so enterDomainSureHitScope must hand back a non-null scope.
        sureHit.get().close();
        HanamiFlowerOfferingProcedureAdapter.exitCEParticleContext();
    }

    /** Every block-tag test in execute; the block tested is kept for the setblock command that follows. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;m_204336_(Lnet/minecraft/tags/TagKey;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolvePlantTagMatch(BlockState state, TagKey<Block> tag, Operation<Boolean> original,
            @Share("jja$plant") LocalRef<BlockState> plant) {
        // The block is recorded before the native test, so the command handler sees it even when
        // the test fails. Each later test overwrites it, so only the block from the most recent
        // test is kept.
        plant.set(state);
        // The native match is computed first and passed to the adapter, whose answer is the one
        // execute branches on.
        return HanamiFlowerOfferingProcedureAdapter.resolvePlantTagMatch(state, tag, original.call(state, tag));
    }

    /** Every command the procedure runs, rewritten for the plant block last tested (place inferred). */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false, require = 1)
    private static int jja$resolveSetBlockCommand(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Share("jja$plant") LocalRef<BlockState> plant) {
        // Until a tag test runs in this call the shared ref is still null, and the command passes
        // through as written. Once a block is recorded, the adapter rewrites the command text for
        // it, and the native runner executes the rewritten string.
        return original.call(commands, source, plant.get() == null ? command
                : HanamiFlowerOfferingProcedureAdapter.resolveSetBlockCommand(plant.get(), command));
    }
}
