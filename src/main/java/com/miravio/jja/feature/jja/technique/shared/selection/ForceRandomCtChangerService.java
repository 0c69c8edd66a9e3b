/*
 * When given a server player, queues a random technique reselection one server tick later,
 * followed by the post-character trait and talent rolls and a curse energy colour update. If the
 * player is no longer alive or has been removed by the time the work runs, it does nothing. handle
 * returns true only when the work was queued; any other entity gets false.
 */
package com.miravio.jja.feature.jja.technique.shared.selection;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.procedures.SelectRandomProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ForceRandomCtChangerService {
    static final int DEFERRED_SELECTION_DELAY_TICKS = 1;

    private ForceRandomCtChangerService() {
    }

    public static boolean handle(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }

        JujutsucraftMod.queueServerWork(DEFERRED_SELECTION_DELAY_TICKS, () -> {
            // The check runs inside the queued task because the player can die or disconnect
            // during the one-tick delay.
            if (!shouldCompleteDeferredSelection(player.m_6084_(), player.m_213877_())) {
                return;
            }

            // The technique is selected before the trait rolls because the prodigy roll reads the
            // newly chosen technique ids.
            SelectRandomProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
            ForceRandomTraitTalentRollService.applyPostCharacterRolls(player);
            ForceRandomCtChangerCeColorService.apply(player);
        });

        return true;
    }

    static boolean shouldCompleteDeferredSelection(boolean isAlive, boolean isRemoved) {
        return isAlive && !isRemoved;
    }
}
