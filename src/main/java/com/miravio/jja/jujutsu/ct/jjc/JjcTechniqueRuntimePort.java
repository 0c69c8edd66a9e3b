/*
 * Services that JjcTechniqueRuntime forwards to: two boolean checks on an entity, ranged-technique
 * setup, and two position-based actions taking an attacker.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Installed runtime services for JJC technique procedures. */
public interface JjcTechniqueRuntimePort {
    boolean isActiveTickAllowed(Entity entity);

    boolean canStartPassive(Entity entity);

    void initializeRangedTechnique(Entity owner, Entity projectile);

    void rangeAttack(LevelAccessor level, double x, double y, double z, Entity attacker);

    void destroyBlocks(LevelAccessor level, double x, double y, double z, Entity attacker);
}
