package com.miravio.jja.player.input.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

/**
 * Shared key-mapping steps for the mod's client keys.
 */
public final class JjaKeyMappingSupport {
    private JjaKeyMappingSupport() {
    }

    public static void registerAll(RegisterKeyMappingsEvent event, KeyMapping... mappings) {
        for (KeyMapping mapping : mappings) {
            event.register(mapping);
        }
    }

    /**
     * Key presses count only in game: with a player and a level, and no screen open.
     */
    public static boolean canProcessInput() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null
                && minecraft.f_91074_ != null
                && minecraft.f_91073_ != null
                && minecraft.f_91080_ == null;
    }
}
