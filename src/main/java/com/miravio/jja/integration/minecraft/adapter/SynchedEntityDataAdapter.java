/*
 * Filters writes to an entity's synched data. When
 * BodyHealthVanillaDataService.handleSynchedEntityDataSet reports it handled the write, the value
 * already held is returned, read through m_135370_; otherwise the requested value passes through
 * unchanged.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthVanillaDataService;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

/**
 * Adapts classes from {@code net.minecraft.network.syncher}.
 */
public final class SynchedEntityDataAdapter {
    private SynchedEntityDataAdapter() {
    }

    public static <T> T resolveBodyHealthDataWrite(Entity entity, SynchedEntityData entityData, EntityDataAccessor<T> accessor, T requestedValue) {
        return BodyHealthVanillaDataService.handleSynchedEntityDataSet(entity, accessor, requestedValue)
                ? entityData.m_135370_(accessor)
                : requestedValue;
    }
}
