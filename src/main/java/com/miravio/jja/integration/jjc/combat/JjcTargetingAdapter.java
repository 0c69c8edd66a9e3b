/*
 * Implements the targeting port by passing the level, attacker and target straight to JJC's
 * LogicAttackProcedure and returning its result unchanged.
 */
package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.combat.targeting.JjcTargetingPort;

import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Forge/JJC adapter for {@link JjcTargetingPort}. */
public final class JjcTargetingAdapter implements JjcTargetingPort {

    @Override
    public boolean canAttack(LevelAccessor level, Entity attacker, Entity target) {
        return LogicAttackProcedure.execute(level, attacker, target);
    }
}
