/*
 * Resets a bound target's movement state for the entity eye procedure by writing the Vec3 constant
 * through one setter, zeroing one float field and setting two boolean fields.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIEntityEyeProcedureAdapter {
    private AIEntityEyeProcedureAdapter() {}

    public static void lockBoundTarget(Entity target) {
        // A null target is ignored, so callers need not check whether a target is bound.
        if (target == null) {
            return;
        }
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        target.f_19812_ = true;
        target.f_19864_ = true;
    }
}
