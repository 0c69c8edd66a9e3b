/*
 * Records healing done by reverse cursed technique for server players and triggers a progression
 * refresh when the stored total reports a change. Tracking happens only when at least one addon
 * RCT feature setting is enabled and the player is not a cursed spirit.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class RCTHealTracker {
    private RCTHealTracker() {
    }

    /**
     * Non-server-player entities and non-positive amounts are dropped before any settings are
     * read.
     */
    public static void addHealed(Entity entity, double amount) {
        if (!(entity instanceof ServerPlayer player) || amount <= 0.0D) {
            return;
        }
        boolean stagedProgression = isAddonRctProgressionEnabled();
        if (!shouldTrackHealed(stagedProgression, RCTMath.isCursedSpirit(player))) {
            return;
        }
        // A refresh runs only when the repository returns true for this addition.
        if (RCTStateRepository.addHealed(player, amount)) {
            RCTProgressionService.refresh(player);
        }
    }

    public static void onAdvancementCompleted(ServerPlayer player, ResourceLocation advancementId) {
        RCTProgressionService.onAdvancementCompleted(player, advancementId);
    }

    static boolean shouldTrackHealed(boolean stagedProgression, boolean cursedSpirit) {
        return stagedProgression && !cursedSpirit;
    }

    /**
     * Enabled if any one of the four feature toggles is on.
     */
    private static boolean isAddonRctProgressionEnabled() {
        return RCTSettings.outputEnabled()
                || RCTSettings.brainDestructionEnabled()
                || RCTAdvancementHelper.isBrainRegenerationAdvancementEnabled()
                || RCTSettings.autoEnabled();
    }
}
