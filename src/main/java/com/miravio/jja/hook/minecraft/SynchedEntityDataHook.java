/*
 * Passes a synched entity data write to BodyHealthVanillaDataService.handleSynchedEntityDataSet
 * and returns its boolean answer, with the generic type tying accessor and value together.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.player.health.body.BodyHealthVanillaDataService;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

public final class SynchedEntityDataHook {
    private SynchedEntityDataHook() {}

    public static <T> boolean handleBodyHealthDataWrite(Entity entity, EntityDataAccessor<T> accessor, T value) {
        return BodyHealthVanillaDataService.handleSynchedEntityDataSet(entity, accessor, value);
    }
}
