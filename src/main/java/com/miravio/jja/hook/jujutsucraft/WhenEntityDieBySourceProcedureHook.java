/*
 * When a non-player kills an entity, runs the Mahito kill procedure if the killer has the curse
 * technique numbered by MAHITO_TECHNIQUE_ID.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.mcreator.jujutsucraft.procedures.MahitoThisEntityKillsAnotherOneProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class WhenEntityDieBySourceProcedureHook {

    private static final int MAHITO_TECHNIQUE_ID = 15;

    private WhenEntityDieBySourceProcedureHook() {
    }

    public static void executeNonPlayerMahitoKillProcedure(LevelAccessor world, Entity target, Entity source) {
        // Null inputs and player killers are ignored, so the procedure only ever runs for
        // non-player sources.
        if (world == null || target == null || source == null || source instanceof Player) {
            return;
        }
        if (!JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(source, MAHITO_TECHNIQUE_ID)) {
            return;
        }

        MahitoThisEntityKillsAnotherOneProcedure.execute(world, target, source);
    }
}
