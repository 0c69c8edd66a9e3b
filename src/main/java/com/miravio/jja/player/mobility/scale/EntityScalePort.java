/*
 * Defines the contract for reading and changing an entity's base, motion and bounding-box scales,
 * so a scaling backend can be swapped in behind one interface.
 */
package com.miravio.jja.player.mobility.scale;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface EntityScalePort {
    boolean isAvailable();

    float baseScale(@Nullable Entity entity);

    void setBaseScale(@Nullable Entity entity, float value);

    void resetBaseScale(@Nullable Entity entity);

    void resetHeightScale(@Nullable Entity entity);

    float motionScale(@Nullable Entity entity);

    float boundingBoxWidthScale(@Nullable Entity entity);

    float boundingBoxHeightScale(@Nullable Entity entity);
}
