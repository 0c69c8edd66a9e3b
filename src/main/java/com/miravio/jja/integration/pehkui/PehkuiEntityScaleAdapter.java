/*
 * Implements the entity scale port by forwarding every call, with its entity and value unchanged,
 * to the static helpers in JjaPehkuiCompat, and keeps no state or logic of its own. Nullable
 * entities are passed straight through, so those helpers decide what a null entity yields and what
 * happens when Pehkui is absent; isAvailable reports the latter.
 */
package com.miravio.jja.integration.pehkui;

import com.miravio.jja.player.mobility.scale.EntityScalePort;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class PehkuiEntityScaleAdapter implements EntityScalePort {
    @Override
    public boolean isAvailable() {
        return JjaPehkuiCompat.isPehkuiLoaded();
    }

    @Override
    public float baseScale(@Nullable Entity entity) {
        return JjaPehkuiCompat.getBaseScale(entity);
    }

    @Override
    public void setBaseScale(@Nullable Entity entity, float scale) {
        JjaPehkuiCompat.setBaseScale(entity, scale);
    }

    @Override
    public void resetBaseScale(@Nullable Entity entity) {
        JjaPehkuiCompat.resetBaseScale(entity);
    }

    @Override
    public void resetHeightScale(@Nullable Entity entity) {
        JjaPehkuiCompat.resetHeightScale(entity);
    }

    @Override
    public float motionScale(@Nullable Entity entity) {
        return JjaPehkuiCompat.getMotionScale(entity);
    }

    @Override
    public float boundingBoxWidthScale(@Nullable Entity entity) {
        return JjaPehkuiCompat.getBoundingBoxWidthScale(entity);
    }

    @Override
    public float boundingBoxHeightScale(@Nullable Entity entity) {
        return JjaPehkuiCompat.getBoundingBoxHeightScale(entity);
    }
}
