/*
 * Supports a strong sword attack in three ways: a physical-attack scope opened and closed on
 * JjaTechniqueAttackContext, Nanami's automatic line segment before the range attack, and swapping
 * the attack's visual entity for a particle. The scope calls should be made on the same entity,
 * with the attack between them.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.jja.technique.family.nanami.NanamiLineSegmentService;
import com.miravio.jja.feature.jja.technique.shared.visual.AttackVisualParticleService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackStrongSwordProcedureHook {
    private AttackStrongSwordProcedureHook() {
    }

    public static void enterPhysicalAttackScope(Entity entity) {
        JjaTechniqueAttackContext.enterPhysicalAttackScope(entity);
    }

    public static void exitPhysicalAttackScope(Entity entity) {
        JjaTechniqueAttackContext.exitPhysicalAttackScope(entity);
    }

    public static void runNanamiLineSegmentBeforeRangeAttack(LevelAccessor world, Entity entity) {
        NanamiLineSegmentService.runAutoLineSegmentBeforePhysicalHit(world, entity);
    }

    /**
     * The boolean comes straight from AttackVisualParticleService.replaceEntityWithParticle, with
     * the attacker first and the visual entity second.
     */
    public static boolean replaceAttackVisualEntityWithParticle(Entity entity, Entity projectile) {
        return AttackVisualParticleService.replaceEntityWithParticle(entity, projectile);
    }

}
