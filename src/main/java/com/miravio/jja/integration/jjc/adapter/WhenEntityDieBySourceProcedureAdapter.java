/*
 * Runs the Mahito kill procedure when a non-player entity holding the Mahito technique kills
 * another entity.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;

import net.mcreator.jujutsucraft.procedures.MahitoThisEntityKillsAnotherOneProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class WhenEntityDieBySourceProcedureAdapter {
    /**
     * Technique id checked on the killer through JjcPlayerVariablesAdapter.hasTechnique.
     */
    private static final int MAHITO_TECHNIQUE_ID = 15;

    private WhenEntityDieBySourceProcedureAdapter() {
    }

    public static void executeNonPlayerMahitoKillProcedure(LevelAccessor world, Entity deadEntity, Entity sourceEntity) {
        // Any null argument, a Player killer, or a killer without the technique ends the call
        // silently. Players are excluded here even when they hold the technique.
        if (world == null
                || deadEntity == null
                || sourceEntity == null
                || sourceEntity instanceof Player
                || !JjcPlayerVariablesAdapter.hasTechnique(sourceEntity, MAHITO_TECHNIQUE_ID)) {
            return;
        }

        MahitoThisEntityKillsAnotherOneProcedure.execute(world, deadEntity, sourceEntity);
    }
}
