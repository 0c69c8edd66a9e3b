/*
 * Gives back CE that was assigned to a Ten Shadows summon once it despawns. The owner is found
 * from the UUID string stored under "OWNER_UUID" in the summon's persistent data. That owner, a
 * JjcPlayerState copy of the given variables and the assigned amount then go to
 * JjcCEAdapterSupport.recoverPositiveAssignment.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DieTenShadowsTechniqueProcedureAdapter {
    private DieTenShadowsTechniqueProcedureAdapter() {
    }

    public static void recoverDespawnedSummonCE(
            LevelAccessor world,
            Entity summon,
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double assignedQueuedChange
    ) {
        // A null summon gives a null owner without reading any data, and the support call still
        // runs with that null owner.
        final Entity owner = summon == null
                ? null
                : GetEntityFromUUIDProcedure.execute(world, summon.getPersistentData().m_128461_("OWNER_UUID"));
        JjcCEAdapterSupport.recoverPositiveAssignment(
                owner,
                JjcPlayerStateAdapter.copyFrom(playerVariables),
                assignedQueuedChange
        );
    }
}
