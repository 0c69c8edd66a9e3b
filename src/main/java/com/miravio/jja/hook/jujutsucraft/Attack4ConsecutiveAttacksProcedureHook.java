/*
 * Runs NanamiLineSegmentService's automatic line segment for the given world and entity, tagged
 * with the CONSECUTIVE attack kind, ahead of a hit.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.nanami.NanamiLineSegmentService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class Attack4ConsecutiveAttacksProcedureHook {
    private Attack4ConsecutiveAttacksProcedureHook() {
    }

    public static void jjaRunNanamiLineSegmentBeforeConsecutiveFinalHit(LevelAccessor world, Entity entity) {
        NanamiLineSegmentService.runAutoLineSegmentBeforeHit(world, entity, NanamiLineSegmentService.AutoLineSegmentAttack.CONSECUTIVE);
    }

}
