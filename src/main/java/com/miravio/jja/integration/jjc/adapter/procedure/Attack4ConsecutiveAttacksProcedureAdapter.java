/*
 * Gives the four-hit combo AI one hook that runs Nanami's line-segment logic before the final
 * consecutive hit.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class Attack4ConsecutiveAttacksProcedureAdapter {
    private Attack4ConsecutiveAttacksProcedureAdapter() {}

    /**
     * Calls only the Nanami hooks class and returns nothing.
     */
    public static void jjaRunNanamiLineSegmentBeforeConsecutiveFinalHit(LevelAccessor world, Entity entity) {
        NanamiJjcHooks.beforeConsecutiveFinalHit(world, entity);
    }
}
