/*
 * Asks the shared branch-assignment service whether an entity uses the Rozetsu mixed-summon
 * branch, passing 43, the key "rozetsu_mixed_summon" and the entity's `m_6144_` flag, which is
 * false for a null entity.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.management.TechniqueBranchAssignmentService;

import net.minecraft.world.entity.Entity;

final class RozetsuBehaviorQuery {
    private RozetsuBehaviorQuery() {
    }

    static boolean useMixedSummonBranch(Entity entity) {
        return TechniqueBranchAssignmentService.resolveEffectiveBranchInput(
                entity,
                43,
                "rozetsu_mixed_summon",
                entity != null && entity.m_6144_()
        );
    }
}
