/*
 * Lets a block use open a domain barrier window in two phases. adjustDomainBarrierBlockUse asks
 * DomainBarrierPassThroughService.canOpenWindow at the hit block and, when eligible, swaps the
 * held stack for ItemStack.f_41583_. The returned BlockUseAdjustment carries the player, level and
 * hit, so that complete can later call tryOpenWindow.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.barrier.de.DomainBarrierPassThroughService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Adapts classes from {@code net.minecraft.server.level}.
 */
public final class ServerPlayerGameModeAdapter {
    private ServerPlayerGameModeAdapter() {
    }

    public static BlockUseAdjustment adjustDomainBarrierBlockUse(
            ServerPlayer player,
            Level level,
            ItemStack itemStack,
            BlockHitResult hitResult) {
        // A level that is not a ServerLevel is never eligible, so the original stack is kept.
        boolean eligibleDomainWindow = level instanceof ServerLevel serverLevel
                && DomainBarrierPassThroughService.canOpenWindow(serverLevel, player, hitResult.m_82425_());
        return new BlockUseAdjustment(
                eligibleDomainWindow ? ItemStack.f_41583_ : itemStack,
                eligibleDomainWindow,
                player,
                level,
                hitResult);
    }

    public record BlockUseAdjustment(
            ItemStack itemStack,
            boolean eligibleDomainWindow,
            ServerPlayer player,
            Level level,
            BlockHitResult hitResult) {

        public InteractionResult complete(InteractionResult original) {
            boolean opened = this.eligibleDomainWindow
                    && this.level instanceof ServerLevel serverLevel
                    && DomainBarrierPassThroughService.tryOpenWindow(serverLevel, this.player, this.hitResult.m_82425_(), this.hitResult.m_82450_());
            // SUCCESS replaces the original result only when the window actually opened; a failed
            // attempt passes the original through.
            return opened ? InteractionResult.SUCCESS : original;
        }
    }
}
