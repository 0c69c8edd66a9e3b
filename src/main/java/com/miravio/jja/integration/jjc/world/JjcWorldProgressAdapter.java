/*
 * Reads and writes the STRONGEST_PLAYER value kept in jujutsucraft's per-level map variables.
 */
package com.miravio.jja.integration.jjc.world;

import com.miravio.jja.world.spawn.JjcWorldProgressPort;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

public final class JjcWorldProgressAdapter implements JjcWorldProgressPort {
    @Override
    public double strongestPlayer(LevelAccessor level) {
        return JujutsucraftModVariables.MapVariables.get(level).STRONGEST_PLAYER;
    }

    /**
     * Writes and syncs only when the value changes, so repeated equal values send no sync;
     * Double.compare treats NaN as equal to NaN and treats 0.0 as different from -0.0.
     */
    @Override
    public void setStrongestPlayer(ServerLevel level, double value) {
        JujutsucraftModVariables.MapVariables variables = JujutsucraftModVariables.MapVariables.get(level);
        if (Double.compare(variables.STRONGEST_PLAYER, value) != 0) {
            variables.STRONGEST_PLAYER = value;
            variables.syncData(level);
        }
    }
}
