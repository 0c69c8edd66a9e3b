/*
 * Raises body parts to a minimum health, either a given set of parts or all of them. It works only
 * on entities whose state already exists and is initialized, and it never creates state. Both
 * entry points share applyFloor, which updates the vanilla projection only when something changed
 * but always saves and syncs the state.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

final class BodyHealthReviveFloorService {
    private BodyHealthReviveFloorService() {
    }

    static boolean applyExistingReviveFloor(LivingEntity entity, Collection<BodyPart> parts, float minimumHealth) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(livingEntity);
        // Null or empty parts and a non-positive minimum return false before any state is changed.
        if (livingEntity == null || state == null || parts == null || parts.isEmpty() || minimumHealth <= 0.0F) {
            return false;
        }

        return applyFloor(livingEntity, state, state.ensurePartsHealthAtLeast(parts, minimumHealth));
    }

    static boolean applyExistingAllPartsReviveFloor(LivingEntity entity, float minimumHealth) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(livingEntity);
        if (livingEntity == null || state == null || minimumHealth <= 0.0F) {
            return false;
        }

        return applyFloor(livingEntity, state, state.ensureAllPartsHealthAtLeast(minimumHealth));
    }

    private static boolean applyFloor(LivingEntity livingEntity, @Nullable PlayerBodyHealthState state, boolean changed) {
        if (state == null) {
            return false;
        }

        // The projection is written only when a part was actually raised.
        if (changed) {
            BodyHealthVanillaDataService.syncProjection(livingEntity, state);
        }
        // This save and client sync runs even when nothing changed, so clients receive the current
        // state either way.
        BodyHealthStateService.syncBodyAndPlayerState(livingEntity, state);
        return changed;
    }
}
