/*
 * Implements the summon logic port by calling one jujutsucraft procedure per method and passing
 * every argument through unchanged, with nothing stored between calls. Where a method takes two
 * entities, the source comes first and the target second, which is the order each procedure
 * receives them.
 */
package com.miravio.jja.integration.jjc.logic;

import com.miravio.jja.jujutsu.ct.jjc.JjcSummonLogic;

import net.mcreator.jujutsucraft.procedures.AIRideableControlProcedure;
import net.mcreator.jujutsucraft.procedures.EntityItemRightClickedOnEntityProcedure;
import net.mcreator.jujutsucraft.procedures.FollowEntityProcedure;
import net.mcreator.jujutsucraft.procedures.GarudaRightClickedOnEntityProcedure;
import net.mcreator.jujutsucraft.procedures.ShikigamiRightClickedOnEntityProcedure;
import net.mcreator.jujutsucraft.procedures.SummonDollsProcedure;
import net.mcreator.jujutsucraft.procedures.TenShadowsTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** JJC summon procedure adapter for the summon logic port. */
public final class JjcSummonLogicAdapter implements JjcSummonLogic.Port {

    @Override
    public void interactShikigami(LevelAccessor world, Entity source, Entity target) {
        ShikigamiRightClickedOnEntityProcedure.execute(world, source, target);
    }

    /**
     * Here the coordinates come before both entities, unlike interactShikigami and
     * recallPlacedItem, which take no position.
     */
    @Override
    public void activateTenShadows(LevelAccessor world, double x, double y, double z, Entity source, Entity target) {
        TenShadowsTechniqueProcedure.execute(world, x, y, z, source, target);
    }

    @Override
    public void summonDolls(LevelAccessor world, double x, double y, double z, Entity entity) {
        SummonDollsProcedure.execute(world, x, y, z, entity);
    }

    /**
     * No world is passed, because the called procedure takes only the two entities.
     */
    @Override
    public void recallGaruda(Entity source, Entity target) {
        GarudaRightClickedOnEntityProcedure.execute(source, target);
    }

    @Override
    public void recallPlacedItem(LevelAccessor world, Entity source, Entity target) {
        EntityItemRightClickedOnEntityProcedure.execute(world, source, target);
    }

    @Override
    public void followOwner(LevelAccessor world, Entity entity) {
        FollowEntityProcedure.execute(world, entity);
    }

    @Override
    public void controlMounted(Entity entity) {
        AIRideableControlProcedure.execute(entity);
    }
}
