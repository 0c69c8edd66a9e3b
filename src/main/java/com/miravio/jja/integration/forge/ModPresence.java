package com.miravio.jja.integration.forge;

import net.minecraftforge.fml.ModList;

/**
 * Answers whether an optional mod is loaded, so optional integrations can be reached only when
 * their mod is present.
 */
public final class ModPresence {
    private ModPresence() {
    }

    /**
     * False before Forge has built its mod list, so nothing optional is touched that early.
     */
    public static boolean isLoaded(String modId) {
        ModList modList = ModList.get();
        return modList != null && modList.isLoaded(modId);
    }
}
