package com.miravio.jja.jujutsu.revival;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Prevents vanilla death finalization while the revival runtime still owns the player.
 */
final class ReviveDeathGateService {
    private ReviveDeathGateService() {
    }

    /**
     * Returns whether death is prevented. Enters the revive waiting state only on the server, when
     * native protection did not apply and the damage is not a forced death.
     */
    static boolean resolveDeathProtection(@Nullable ServerPlayer player,
                                          @Nullable DamageSource damageSource,
                                          boolean nativeProtection) {
        // False for a null player, so a null never reaches enterWaiting.
        boolean serverPlayer = player != null && !player.m_9236_().m_5776_();
        boolean forcedDeath = ReviveForcedDeathDamageService.isForcedDeath(damageSource);

        // If native protection applied, the result stays true; otherwise forced-death or
        // non-server cases return false and death proceeds.
        if (!shouldAttemptRevive(nativeProtection, serverPlayer, forcedDeath)) {
            return nativeProtection;
        }

        return ReviveWaitingService.enterWaiting(player); // enterWaiting returns true when the kill should be cancelled
    }

    /**
     * Revive only for (false, true, false); any other combination returns false.
     */
    static boolean shouldAttemptRevive(boolean nativeProtection, boolean serverPlayer, boolean forcedDeath) {
        return !nativeProtection && serverPlayer && !forcedDeath;
    }
}
