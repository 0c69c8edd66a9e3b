/*
 * On a thrown item's tick update, asks the twinned body dragon bone service to return a tagged
 * projectile and hands its boolean answer back to the procedure.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyDragonBoneService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class ThrowingItemOnEntityTickUpdateProcedureHook {
    private ThrowingItemOnEntityTickUpdateProcedureHook() {
    }

    public static boolean tryReturnTwinnedBodyDragonBone(LevelAccessor world, Entity entity) {
        return TwinnedBodyDragonBoneService.tryReturnTaggedProjectile(world, entity);
    }
}
