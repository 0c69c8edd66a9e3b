/*
 * Exposes RCT state checks as public static calls. It forwards the jackpot, auto-RCT and
 * self-channel questions to RCTStateService and the revive-wait question to RCTContextService.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RCTRuntimeQuery {
    private RCTRuntimeQuery() {
    }

    public static boolean hasJackpot(LivingEntity entity) {
        return RCTStateService.hasJackpot(entity);
    }

    public static boolean isAutoRctRunning(Entity entity) {
        return RCTStateService.isAutoRctRunning(entity);
    }

    /**
     * The caller's own channel flag is passed along unchanged, and the state service decides the
     * result from that flag and the entity.
     */
    public static boolean isSelfRctChannelActive(Entity entity, boolean originalChannelActive) {
        return RCTStateService.isSelfRctChannelActive(entity, originalChannelActive);
    }

    public static boolean isReviveWaiting(ServerPlayer player) {
        return RCTContextService.isReviveWaiting(player);
    }
}
