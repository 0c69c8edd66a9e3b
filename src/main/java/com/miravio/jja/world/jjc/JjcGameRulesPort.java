package com.miravio.jja.world.jjc;

import net.minecraft.world.level.LevelAccessor;

/**
 * Reads JJC's own game rules for a level.
 */
public interface JjcGameRulesPort {
    int upgradeDifficulty(LevelAccessor level);

    boolean pvpEnabled(LevelAccessor level);

    boolean usageProgressionEnabled(LevelAccessor level);
}
