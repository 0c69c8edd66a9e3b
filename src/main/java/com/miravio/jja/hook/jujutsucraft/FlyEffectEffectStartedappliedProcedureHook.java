/*
 * Reports cancel only for a player entity for which both player checks return false; non-player
 * entities are never cancelled.
 */
package com.miravio.jja.hook.jujutsucraft;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class FlyEffectEffectStartedappliedProcedureHook {

    private FlyEffectEffectStartedappliedProcedureHook() {
    }

    public static boolean shouldCancel(Entity entity) {
        return entity instanceof Player player
            && !player.m_7500_()
            && !player.m_5833_();
    }
}
