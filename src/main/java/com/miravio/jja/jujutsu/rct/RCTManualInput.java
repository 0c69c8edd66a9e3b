/*
 * Clears the manual press flag in the runtime state when the RCT input is released.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.world.entity.player.Player;

public final class RCTManualInput {
    private RCTManualInput() {
    }

    public static void release(Player player) {
        RCTRuntimeStateAccess.setManualPressActive(player, false);
    }
}
