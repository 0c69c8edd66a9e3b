/*
 * Implements JjcDomainRuntime by calling jujutsucraft's domain procedures and its map variables
 * directly. Activation, attack checks, block preparation and hole ticking each forward to one
 * procedure. Receipt mode is written into the receipt entity's synced data. The domain radius is
 * read from and written to the level-wide MapVariables, so every domain in that level sees the
 * same value.
 */
package com.miravio.jja.integration.jjc.barrier;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntime;

import net.mcreator.jujutsucraft.entity.EntityReceiptEntity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainActiveProcedure;
import net.mcreator.jujutsucraft.procedures.DomainHoleOnTickUpdateProcedure;
import net.mcreator.jujutsucraft.procedures.GetDomainBlockProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackDomainProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * 把领域运行时操作转交给jujutsucraft的领域流程与全局变量。
 */
public final class JjcDomainRuntimeAdapter implements JjcDomainRuntime {

    @Override
    public void executeDomainActive(LevelAccessor level, double x, double y, double z, Entity owner) {
        DomainActiveProcedure.execute(level, x, y, z, owner);
    }

    @Override
    public boolean canDomainAttack(LevelAccessor level, Entity owner, Entity target) {
        return LogicAttackDomainProcedure.execute(level, owner, target);
    }

    @Override
    public void setReceiptMode(Entity receipt, int mode) {
        // An entity that is not an EntityReceiptEntity is ignored, so its mode is silently
        // dropped.
        if (receipt instanceof EntityReceiptEntity entityReceipt) {
            entityReceipt.m_20088_().m_135381_(EntityReceiptEntity.DATA_mode, mode);
        }
    }

    @Override
    public void prepareDomainBlocks(Entity owner) {
        GetDomainBlockProcedure.execute(owner);
    }

    @Override
    public void tickDomainHole(LevelAccessor level, double x, double y, double z) {
        DomainHoleOnTickUpdateProcedure.execute(level, x, y, z);
    }

    @Override
    public double radius(LevelAccessor level) {
        return JujutsucraftModVariables.MapVariables.get(level).DomainExpansionRadius;
    }

    @Override
    public void setRadius(ServerLevel level, double radius) {
        JujutsucraftModVariables.MapVariables variables = JujutsucraftModVariables.MapVariables.get(level);
        // The radius is shared level-wide state. syncData runs after the assignment so that it
        // carries the new value, and dropping it would leave the change only in this MapVariables
        // instance.
        variables.DomainExpansionRadius = radius;
        variables.syncData(level);
    }
}
