/*
 * Runs one mutation after making sure the player's technique preferences are initialized, and
 * syncs player state at most once per call, only if either step reports a change.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.player.state.PlayerStates;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;

/** Initializes preference data, applies one mutation, and synchronizes once if anything changed. */
final class TechniqueManagementMutation {
    private TechniqueManagementMutation() {}

    static boolean initializeAndSync(ServerPlayer player) {
        // A mutation that always reports no change, so a sync happens only if initialization
        // changed something.
        return run(player, () -> false);
    }

    static boolean run(ServerPlayer player, BooleanSupplier mutation) {
        boolean changed = TechniquePreferenceService.ensureInitialized(player);
        // The non-short-circuit |= means the mutation always runs, even when initialization
        // already changed something.
        changed |= mutation.getAsBoolean();
        if (changed) {
            PlayerStates.sync(player);
        }
        return changed;
    }
}
