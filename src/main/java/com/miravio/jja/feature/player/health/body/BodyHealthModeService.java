/*
 * Keeps a player's body health state in step with whether body health is enabled for that player.
 * Enabling initializes the state, or rescales it to the player's profile; disabling resets an
 * initialized state; respawn resets it to the current profile. Each change syncs tracking and
 * player state, and the enabled and respawn paths also write the vanilla projection.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthModeService {
    private BodyHealthModeService() {
    }

    /**
     * Returns the state only when body health is enabled; null means no player, no state or
     * disabled mode. Tracking and player state are synced only when ensureEnabled reports a
     * change.
     */
    @Nullable
    public static PlayerBodyHealthState ensureMode(@Nullable ServerPlayer player) {
        if (player == null) {
            return null;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        if (state == null) {
            return null;
        }
        if (!BodyHealthRules.isEnabled(player)) {
            ensureDisabled(player, state);
            return null;
        }
        if (ensureEnabled(player, state)) {
            BodyHealthSyncService.syncTrackingState(player);
            JjaPlayerStateApi.sync(player);
        }
        return state;
    }

    /**
     * Returns true when the state changed. An uninitialized state is reset to the profile, and an
     * initialized one is rescaled only when its max health no longer matches the profile.
     */
    static boolean ensureEnabled(Player player, PlayerBodyHealthState state) {
        if (player == null || state == null) {
            return false;
        }

        boolean wasUninitialized = !state.isInitialized();
        BodyHealthProfile profile = BodyHealthProfile.fromPlayer(player);

        if (wasUninitialized) {
            state.reset(profile);
            BodyHealthVanillaDataService.syncProjection(player, state);
            return true;
        }

        if (state.matchesMaxHealth(profile)) {
            return false;
        }

        state.rescaleMaxHealth(profile);
        BodyHealthVanillaDataService.syncProjection(player, state);
        return true;
    }

    /**
     * Does nothing while body health is disabled or no state exists; otherwise it resets to the
     * current profile and syncs projection, tracking and player state.
     */
    public static void resetForRespawn(@Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!BodyHealthRules.isEnabled(player)) {
            return;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        if (state == null) {
            return;
        }
        state.reset(BodyHealthProfile.fromPlayer(player));
        BodyHealthVanillaDataService.syncProjection(player, state);
        BodyHealthSyncService.syncTrackingState(player);
        JjaPlayerStateApi.sync(player);
    }

    /**
     * Only an initialized state is reset, and unlike the enabled paths no vanilla projection is
     * written.
     */
    static void ensureDisabled(Player player, PlayerBodyHealthState state) {
        if (player == null || state == null || !state.isInitialized()) {
            return;
        }

        state.reset();
        BodyHealthSyncService.syncTrackingState(player);
        JjaPlayerStateApi.sync(player);
    }
}
