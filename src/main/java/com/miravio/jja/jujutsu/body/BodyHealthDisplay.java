/*
 * Public front for body-health display that passes both calls unchanged to the package-private
 * BodyHealthDisplayService.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthDisplay {
    private BodyHealthDisplay() {
    }

    public static void syncTo(ServerPlayer viewer, LivingEntity target) {
        BodyHealthDisplayService.syncTo(viewer, target);
    }

    public static String formatHealth(LivingEntity target) {
        return BodyHealthDisplayService.formatHealth(target);
    }
}
