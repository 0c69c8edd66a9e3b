/*
 * Widens the Six Eyes overlay check so the overlay also shows when the overlay service reports an
 * owned-summon overlay for the entity.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesOverlayService;

import net.minecraft.world.entity.Entity;

public final class DataSixEyesDisplayOverlayIngameProcedureAdapter {
    private DataSixEyesDisplayOverlayIngameProcedureAdapter() {
    }

    public static boolean shouldDisplayOverlay(Entity entity, boolean original) {
        return original || SixEyesOverlayService.shouldDisplayOwnedSummonOverlay(entity);
    }
}
