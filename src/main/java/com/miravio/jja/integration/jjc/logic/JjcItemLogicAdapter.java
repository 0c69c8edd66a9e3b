/*
 * Implements the equipment logic port for item actions by passing each call straight to one
 * jujutsucraft procedure's static execute method, with the arguments unchanged. The methods differ
 * only in what each procedure needs. Some take only world and entity, the gavel and fan also take
 * x, y, z coordinates, and the tick, offhand, hanami hand and loudspeaker calls also pass the
 * ItemStack in use. The class keeps no state, so callers can make these calls in any order.
 */
package com.miravio.jja.integration.jjc.logic;

import com.miravio.jja.equipment.jjc.JjcItemLogic;

import net.mcreator.jujutsucraft.procedures.DaitenguFanRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.DragonBoneRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.DragonBoneToolInHandTickProcedure;
import net.mcreator.jujutsucraft.procedures.GavelRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.HanamiHandRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.LoudspeakerRightclickedProcedure;
import net.mcreator.jujutsucraft.procedures.SupremeMartialSolutionRightClickedInAirProcedure;
import net.mcreator.jujutsucraft.procedures.WeaponNanamiRightClickedInAir2Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/** JJC item procedure adapter for the equipment logic port. */
public final class JjcItemLogicAdapter implements JjcItemLogic.Port {

    @Override
    public void supremeMartialSolution(LevelAccessor world, Entity entity) {
        SupremeMartialSolutionRightClickedInAirProcedure.execute(world, entity);
    }

    @Override
    public void dragonBoneUse(LevelAccessor world, Entity entity) {
        DragonBoneRightclickedProcedure.execute(world, entity);
    }

    /**
     * The stack the caller gives is passed along as it is, and no copy is made here.
     */
    @Override
    public void dragonBoneTick(LevelAccessor world, Entity entity, ItemStack stack) {
        DragonBoneToolInHandTickProcedure.execute(world, entity, stack);
    }

    @Override
    public void nanamiWeaponOffhand(LevelAccessor world, Entity entity, ItemStack stack) {
        WeaponNanamiRightClickedInAir2Procedure.execute(world, entity, stack);
    }

    /**
     * The coordinates arrive as separate doubles and are passed in x, y, z order. As with every
     * positional double in these adapters, swapping two of them would compile without complaint.
     */
    @Override
    public void gavel(LevelAccessor world, double x, double y, double z, Entity entity) {
        GavelRightclickedProcedure.execute(world, x, y, z, entity);
    }

    @Override
    public void daitenguFan(LevelAccessor world, double x, double y, double z, Entity entity) {
        DaitenguFanRightclickedProcedure.execute(world, x, y, z, entity);
    }

    @Override
    public void hanamiHand(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack) {
        HanamiHandRightclickedProcedure.execute(world, x, y, z, entity, stack);
    }

    @Override
    public void loudspeaker(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack) {
        LoudspeakerRightclickedProcedure.execute(world, x, y, z, entity, stack);
    }
}
