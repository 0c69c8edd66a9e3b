/*
 * Supports a weak sword attack: a physical-attack scope opened and closed on
 * JjaTechniqueAttackContext, Nanami's automatic line segment, a range attack handed to the Itadori
 * black-flash service, and swapping the visual entity for a particle. The scope calls should be
 * made on the same entity, with the attack between them.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.jja.technique.family.itadori.ItadoriFourConsecutiveAttackBlackFlashService;
import com.miravio.jja.feature.jja.technique.family.nanami.NanamiLineSegmentService;
import com.miravio.jja.feature.jja.technique.shared.visual.AttackVisualParticleService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackWeakSwordProcedureHook {
    private AttackWeakSwordProcedureHook() {
    }

    public static void enterPhysicalAttackScope(Entity entity) {
        JjaTechniqueAttackContext.enterPhysicalAttackScope(entity);
    }

    public static void exitPhysicalAttackScope(Entity entity) {
        JjaTechniqueAttackContext.exitPhysicalAttackScope(entity);
    }

    public static void runRangeAttackWithFourConsecutiveBlackFlashCharge(LevelAccessor world, Entity entity, double currentValue, Runnable operation) {
        // The line segment runs before the Runnable and currentValue reach the Itadori service, so
        // it comes ahead of whatever that service does with the range attack.
        NanamiLineSegmentService.runAutoLineSegmentBeforePhysicalHit(world, entity);
        ItadoriFourConsecutiveAttackBlackFlashService.runRangeAttackWithComboBlackFlashCharge(entity, currentValue, operation);
    }

    /**
     * The boolean comes straight from AttackVisualParticleService.replaceEntityWithParticle, with
     * the attacker first and the visual entity second.
     */
    public static boolean replaceAttackVisualEntityWithParticle(Entity entity, Entity projectile) {
        return AttackVisualParticleService.replaceEntityWithParticle(entity, projectile);
    }

}
