/*
 * Widens the fly effect's start guard so that some players pass it as well as the procedure's own
 * check.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class FlyEffectEffectStartedappliedProcedureAdapter {
    private FlyEffectEffectStartedappliedProcedureAdapter() {
    }

    /**
     * Returns true if original is already true, or if entity is a Player for whom both player
     * checks return false; non-players keep original.
     */
    public static boolean resolveNativeInstabuildGuard(Entity entity, boolean original) {
        return original || entity instanceof Player player && !player.m_7500_() && !player.m_5833_();
    }
}
