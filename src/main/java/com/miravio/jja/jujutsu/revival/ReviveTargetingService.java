/*
 * Keeps entities that are waiting to be revived out of combat targeting, and decides whether a mob
 * should drop such an entity as its target.
 */
package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class ReviveTargetingService {
    private ReviveTargetingService() {
    }

    public static boolean shouldExcludeCombatTarget(@Nullable Entity target) {
        return ReviveFlowService.isWaiting(target);
    }

    public static boolean resolveCanBeSeenAsCombatEnemy(@Nullable Entity target, boolean original) {
        // This can only narrow the caller's result: a false original stays false, and a true one
        // becomes false when the target is waiting.
        return original && !shouldExcludeCombatTarget(target);
    }

    public static boolean shouldClearCurrentOrStoredTarget(@Nullable Mob mob, @Nullable Entity waitingTarget) {
        if (mob == null || waitingTarget == null) {
            return false;
        }
        // A match on either the mob's live m_5448_ reference or the UUID stored in
        // JjcEntityRelations is enough to clear the target.
        return mob.m_5448_() == waitingTarget
                || waitingTarget.m_20149_().equals(JjcEntityRelations.targetUuid(mob));
    }
}
