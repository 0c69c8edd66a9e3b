/*
 * Starts a return on TwinnedBodyDragonBone for a tagged projectile and hands the resulting
 * ReturnScope straight back to the caller; nothing is kept here.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyDragonBone;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class ThrowingItemOnEntityTickUpdateProcedureAdapter {
    private ThrowingItemOnEntityTickUpdateProcedureAdapter() {
    }

    public static TwinnedBodyDragonBone.ReturnScope beginTwinnedBodyDragonBoneReturn(LevelAccessor world, Entity entity) {
        return TwinnedBodyDragonBone.beginTaggedProjectileReturn(world, entity);
    }
}
