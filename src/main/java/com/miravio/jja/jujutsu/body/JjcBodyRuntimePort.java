/*
 * Contract behind JjcBodyRuntime: two player actions, plus a respawn that takes a level, a
 * position and an entity.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public interface JjcBodyRuntimePort {
    void refreshPhysicalAbility(Player player);

    void applyOgiPassive(Player player);

    void respawn(LevelAccessor level, double x, double y, double z, Entity entity);
}
