/*
 * Implements the technique logic port by forwarding each call to a jujutsucraft procedure and, for
 * the query methods, returning that procedure's result unchanged. The key and selection methods
 * take world, position and entity. The locate methods return a boolean and tenShadowsIndex returns
 * a double straight from the procedure, while changeCE and refreshDamage act on the entity alone.
 * The class keeps no fields, so it adds no order of calls beyond what the procedures themselves
 * need.
 */
package com.miravio.jja.integration.jjc.logic;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;

import net.mcreator.jujutsucraft.procedures.ChangeCurseEnergyProcedure;
import net.mcreator.jujutsucraft.procedures.CursedSpeechProcedure;
import net.mcreator.jujutsucraft.procedures.DamageFixProcedure;
import net.mcreator.jujutsucraft.procedures.DomainActiveProcedure;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyResetTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.LocateLiquidMetalProcedure;
import net.mcreator.jujutsucraft.procedures.LocateRikaProcedure;
import net.mcreator.jujutsucraft.procedures.LocateTrueSphereProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnTenShadowsNumProcedure;
import net.mcreator.jujutsucraft.procedures.SelectedArmorEquipProcedure;
import net.mcreator.jujutsucraft.procedures.SelectedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/** JJC technique procedure adapter for the technique logic port. */
public final class JjcTechniqueLogicAdapter implements JjcTechniqueLogic.Port {

    @Override
    public void changeSelection(LevelAccessor world, double x, double y, double z, Entity entity) {
        KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
    }

    @Override
    public void resetSelection(LevelAccessor world, double x, double y, double z, Entity entity) {
        KeyResetTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
    }

    /**
     * The boolean is whatever LocateRikaProcedure returns. Nothing here caches it, so each call
     * runs the procedure again; the other two locate methods work the same way.
     */
    @Override
    public boolean locateRika(LevelAccessor world, Entity entity) {
        return LocateRikaProcedure.execute(world, entity);
    }

    @Override
    public boolean locateLiquidMetal(LevelAccessor world, Entity entity) {
        return LocateLiquidMetalProcedure.execute(world, entity);
    }

    @Override
    public boolean locateTrueSphere(LevelAccessor world, Entity entity) {
        return LocateTrueSphereProcedure.execute(world, entity);
    }

    @Override
    public void activateDomain(LevelAccessor world, double x, double y, double z, Entity entity) {
        DomainActiveProcedure.execute(world, x, y, z, entity);
    }

    @Override
    public void applySelection(LevelAccessor world, double x, double y, double z, Entity entity) {
        SelectedProcedure.execute(world, x, y, z, entity);
    }

    /**
     * Builds the procedure's nine-argument call from the entity alone by filling all eight
     * ItemStack slots with the same ItemStack constant, so callers never supply stacks.
     */
    @Override
    public void equipDefaultSelection(Entity entity) {
        SelectedArmorEquipProcedure.execute(entity, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
                ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    }

    /**
     * The procedure's double is returned as it is, without rounding to a whole index, so any
     * conversion is up to the caller.
     */
    @Override
    public double tenShadowsIndex(Entity entity) {
        return ReturnTenShadowsNumProcedure.execute(entity);
    }

    /**
     * The amount is passed through with no sign or range check here, so any limit on it is up to
     * the procedure.
     */
    @Override
    public void changeCE(Entity entity, double amount) {
        ChangeCurseEnergyProcedure.execute(entity, amount);
    }

    @Override
    public void refreshDamage(Entity entity) {
        DamageFixProcedure.execute(entity);
    }

    @Override
    public void executeCursedSpeech(LevelAccessor world, Entity entity) {
        CursedSpeechProcedure.execute(world, entity);
    }
}
