/*
 * Wraps the nearest-enemy candidate test so the targeting API decides for each iterated entity;
 * the original check is passed as a supplier, so it runs only if the API invokes it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.targeting.JjaCombatTargetingApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class GetDistanceNearestEnemyProcedureHook {

    private GetDistanceNearestEnemyProcedureHook() {
    }

    public static boolean resolveAutoTargetCandidate(
        LevelAccessor world,
        Entity entity,
        Entity entityiterator,
        Operation<Boolean> original
    ) {
        return JjaCombatTargetingApi.resolveAutoTargetCandidate(
            entityiterator,
            () -> original.call(world, entity, entityiterator)
        );
    }

}
