/*
 * Changes a player's right-click on a block on the server by wrapping vanilla useItemOn. The
 * adapter is asked first, with the player, level, held stack and hit result, and returns a
 * BlockUseAdjustment. Vanilla then runs with that adjustment's stack, and its result goes back to
 * the same adjustment, whose answer is what the caller receives. The hand is passed through
 * unchanged and is never shown to the adapter.
 */
package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.ServerPlayerGameModeAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {
    /**
     * useItemOn runs with the stack the adjustment carries (empty at a domain window), and the
     * adjustment may open the window and replace the result afterwards.
     */
    @WrapMethod(method = "m_7179_", remap = false, require = 1)
    private InteractionResult jja$adjustDomainBarrierBlockUse(ServerPlayer player, Level level, ItemStack itemStack,
                                                               InteractionHand hand, BlockHitResult hitResult,
                                                               Operation<InteractionResult> original) {
        // The adjustment is built before vanilla runs, so the stack it holds is the one vanilla
        // acts on.
        ServerPlayerGameModeAdapter.BlockUseAdjustment adjustment =
                ServerPlayerGameModeAdapter.adjustDomainBarrierBlockUse(player, level, itemStack, hitResult);
        // The adjustment that supplied the stack also turns vanilla's result into the returned
        // value.
        return adjustment.complete(original.call(player, level, adjustment.itemStack(), hand, hitResult));
    }
}
