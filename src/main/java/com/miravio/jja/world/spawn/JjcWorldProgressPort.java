package com.miravio.jja.world.spawn;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

/**
 * JJC's world-wide progress value that scales natural spawns.
 */
public interface JjcWorldProgressPort {
    double strongestPlayer(LevelAccessor level);

    void setStrongestPlayer(ServerLevel level, double value);
}
