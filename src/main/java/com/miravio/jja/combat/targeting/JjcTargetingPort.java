/*
 * Single-method contract that JjcTargeting.install receives and that decides whether an attacker
 * may target another entity.
 */
package com.miravio.jja.combat.targeting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public interface JjcTargetingPort {
    boolean canAttack(LevelAccessor level, Entity attacker, Entity target);
}
