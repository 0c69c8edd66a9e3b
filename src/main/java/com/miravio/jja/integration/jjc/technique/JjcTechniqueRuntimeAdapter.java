/*
 * Implements the technique runtime port by forwarding each call unchanged to a jujutsucraft
 * procedure. The boolean results come straight from those procedures.
 */
package com.miravio.jja.integration.jjc.technique;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntimePort;

import net.mcreator.jujutsucraft.procedures.ActiveTickConditionProcedure;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class JjcTechniqueRuntimeAdapter implements JjcTechniqueRuntimePort {
    @Override
    public boolean isActiveTickAllowed(Entity entity) {
        return ActiveTickConditionProcedure.execute(entity);
    }

    @Override
    public boolean canStartPassive(Entity entity) {
        return LogicStartPassiveProcedure.execute(entity);
    }

    /**
     * The owner is passed before the projectile, the same order in which the ammo procedure takes
     * them.
     */
    @Override
    public void initializeRangedTechnique(Entity owner, Entity projectile) {
        SetRangedAmmoProcedure.execute(owner, projectile);
    }

    /**
     * The coordinates and attacker are forwarded as given; rangeAttack and destroyBlocks share
     * this argument shape but call different procedures.
     */
    @Override
    public void rangeAttack(LevelAccessor level, double x, double y, double z, Entity attacker) {
        RangeAttackProcedure.execute(level, x, y, z, attacker);
    }

    @Override
    public void destroyBlocks(LevelAccessor level, double x, double y, double z, Entity attacker) {
        BlockDestroyAllDirectionProcedure.execute(level, x, y, z, attacker);
    }
}
