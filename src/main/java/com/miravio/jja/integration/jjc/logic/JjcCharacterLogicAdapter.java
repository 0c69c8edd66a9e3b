/*
 * Implements the character logic port by forwarding each call to a jujutsucraft procedure's static
 * execute method, with the arguments passed in the same order and no checks, conversion or added
 * state. The class has no fields, so one instance can serve every caller, and any handling of a
 * null world or entity is left to the called procedure. Eight methods call a procedure class
 * directly, while the dodge backstep goes through this project's WhenBackStepProcedureAdapter.
 */
package com.miravio.jja.integration.jjc.logic;

import com.miravio.jja.integration.jjc.adapter.WhenBackStepProcedureAdapter;
import com.miravio.jja.jujutsu.ct.jjc.JjcCharacterLogic;

import net.mcreator.jujutsucraft.procedures.AIProjectionSorceryProcedure;
import net.mcreator.jujutsucraft.procedures.BulletDomainHit2Procedure;
import net.mcreator.jujutsucraft.procedures.HanamiSpear1Procedure;
import net.mcreator.jujutsucraft.procedures.SkillExplodeAirProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueBluePunchProcedure;
import net.mcreator.jujutsucraft.procedures.Test1Procedure;
import net.mcreator.jujutsucraft.procedures.WeaponNanamiRightClickedInAirProcedure;
import net.mcreator.jujutsucraft.procedures.WoodenSpear2OnInitialEntitySpawnProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** JJC character/technique procedure adapter for the character logic port. */
public final class JjcCharacterLogicAdapter implements JjcCharacterLogic.Port {

    @Override
    public void projectionSorcery(LevelAccessor world, Entity entity) {
        AIProjectionSorceryProcedure.execute(world, entity);
    }

    @Override
    public void explodeAir(LevelAccessor world, Entity entity) {
        SkillExplodeAirProcedure.execute(world, entity);
    }

    @Override
    public void nanamiWeapon(LevelAccessor world, Entity entity) {
        WeaponNanamiRightClickedInAirProcedure.execute(world, entity);
    }

    /**
     * The port calls the second entity sourceEntity and passes it after entity, which is the
     * procedure's parameter order; both are Entity, so swapping them would still compile but give
     * the procedure the wrong roles.
     */
    @Override
    public void attractCursedSpirit(LevelAccessor world, double x, double y, double z, Entity entity, Entity sourceEntity) {
        Test1Procedure.execute(world, x, y, z, entity, sourceEntity);
    }

    @Override
    public void bluePunch(LevelAccessor world, Entity entity) {
        TechniqueBluePunchProcedure.execute(world, entity);
    }

    @Override
    public void hanamiSpear(LevelAccessor world, Entity entity) {
        HanamiSpear1Procedure.execute(world, entity);
    }

    @Override
    public void initializeWoodenSpear(Entity entity) {
        WoodenSpear2OnInitialEntitySpawnProcedure.execute(entity);
    }

    @Override
    public void hitDomainProjectile(LevelAccessor world, Entity projectile) {
        BulletDomainHit2Procedure.execute(world, projectile);
    }

    /**
     * This is the only method here that calls this project's WhenBackStepProcedureAdapter instead
     * of a procedure class, so any change to the backstep belongs in that adapter.
     */
    @Override
    public void miguelDodgeBackstep(LevelAccessor level, Entity entity) {
        WhenBackStepProcedureAdapter.runMiguelDodgeBackstep(level, entity);
    }
}
