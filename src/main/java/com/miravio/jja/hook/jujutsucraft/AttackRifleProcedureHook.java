/*
 * Wraps a rifle attack in a physical-attack scope on JjaTechniqueAttackContext and runs Nanami's
 * automatic line segment before the projectile. Enter and exit take the same entity, so a scope
 * opened for one attacker is closed for that attacker.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.jja.technique.family.nanami.NanamiLineSegmentService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackRifleProcedureHook {
    private AttackRifleProcedureHook() {
    }

    public static void enterPhysicalAttackScope(Entity entity) {
        JjaTechniqueAttackContext.enterPhysicalAttackScope(entity);
    }

    /**
     * Pair with enterPhysicalAttackScope on the same entity, so the scope opened there is closed
     * after the attack.
     */
    public static void exitPhysicalAttackScope(Entity entity) {
        JjaTechniqueAttackContext.exitPhysicalAttackScope(entity);
    }

    public static void runNanamiLineSegmentBeforeProjectile(LevelAccessor world, Entity entity) {
        NanamiLineSegmentService.runAutoLineSegmentBeforePhysicalHit(world, entity);
    }

}
