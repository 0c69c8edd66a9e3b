/*
 * Null-tolerant entry points for revival handling: each method either skips or short-circuits on a
 * null player or entity, and otherwise forwards to the body-health vanilla data, mutation, rules
 * or state services.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class BodyRevivalSupport {
    private BodyRevivalSupport() {
    }

    public static void suspendDeathProjection(@Nullable ServerPlayer player) {
        if (player != null) {
            BodyHealthVanillaDataService.syncSuspendedDeathProjection(player);
        }
    }

    public static void projectDeath(@Nullable LivingEntity entity) {
        if (entity != null) {
            BodyHealthVanillaDataService.syncDeathProjection(entity);
        }
    }

    public static void restoreZeroParts(@Nullable ServerPlayer player) {
        if (player != null) {
            // Works on parts already sitting at zero, passing the fixed argument 1.0F to the
            // mutation service.
            BodyHealthMutationService.restoreExistingZeroPartsAfterRevive(player, 1.0F);
        }
    }

    /**
     * The && chain stops at the first false, so the state lookup runs only for a non-null player
     * with body health enabled.
     */
    public static boolean isActive(@Nullable ServerPlayer player) {
        return player != null
                && BodyHealthRules.isEnabled(player)
                && BodyHealthStateService.getExistingActiveState(player) != null;
    }

    public static boolean isRecovered(@Nullable ServerPlayer player) {
        // Unlike the other methods, a null player is passed straight to the state service rather
        // than checked here.
        return BodyHealthStateService.isEffectivelyAtFullHealthWithoutInitializing(player);
    }
}
