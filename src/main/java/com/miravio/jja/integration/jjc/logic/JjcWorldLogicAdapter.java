/*
 * Implements the world logic port. Three spawn checks pass only the world to a level-specific
 * jujutsucraft procedure and return its boolean, and the loot method forwards a world position to
 * a procedure that returns nothing. Nothing is stored between calls.
 */
package com.miravio.jja.integration.jjc.logic;

import com.miravio.jja.world.jjc.JjcWorldLogic;

import net.mcreator.jujutsucraft.procedures.CursedSpiritGrade37EntityDiesProcedure;
import net.mcreator.jujutsucraft.procedures.SpawnLevel2Procedure;
import net.mcreator.jujutsucraft.procedures.SpawnLevel3Procedure;
import net.mcreator.jujutsucraft.procedures.SpawnLevel4Procedure;
import net.minecraft.world.level.LevelAccessor;

/** JJC world procedure adapter for the world logic port. */
public final class JjcWorldLogicAdapter implements JjcWorldLogic.Port {

    /**
     * Each call runs the procedure again, because the result is not cached; the level 3 and level
     * 4 checks work the same way.
     */
    @Override
    public boolean canSpawnLevel2(LevelAccessor world) {
        return SpawnLevel2Procedure.execute(world);
    }

    @Override
    public boolean canSpawnLevel3(LevelAccessor world) {
        return SpawnLevel3Procedure.execute(world);
    }

    @Override
    public boolean canSpawnLevel4(LevelAccessor world) {
        return SpawnLevel4Procedure.execute(world);
    }

    @Override
    public void dropCursedSpiritLoot(LevelAccessor world, double x, double y, double z) {
        CursedSpiritGrade37EntityDiesProcedure.execute(world, x, y, z);
    }
}
