/*
 * Hands awakening curse-power recovery to the curse energy API, passing the entity, its mod player
 * variables and the curse energy value from before the change so a positive queued change
 * assignment can be recovered.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class TechniqueMythicalBeastAmberProcedureHook {
    private TechniqueMythicalBeastAmberProcedureHook() {
    }

    public static void recoverAwakeningCursePower(
            Entity entity,
            JujutsucraftModVariables.PlayerVariables vars,
            double originalCe) {
        JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment(entity, vars, originalCe);
    }
}
