/*
 * Gives back the cost queued for a black bird that was never released by handing the entity,
 * copied player state and amount to the shared positive-assignment recovery.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class TechniqueBlackBirdProcedureAdapter {
    private TechniqueBlackBirdProcedureAdapter() {
    }

    public static void recoverUnreleasedBirdCost(
            Entity entity,
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double assignedQueuedChange
    ) {
        // Variables are wrapped with JjcPlayerStateAdapter.copyFrom, just as in the other recovery
        // adapters.
        JjcCEAdapterSupport.recoverPositiveAssignment(
                entity,
                JjcPlayerStateAdapter.copyFrom(playerVariables),
                assignedQueuedChange
        );
    }
}
