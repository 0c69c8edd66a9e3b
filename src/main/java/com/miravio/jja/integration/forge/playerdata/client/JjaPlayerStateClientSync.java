package com.miravio.jja.integration.forge.playerdata.client;

import com.miravio.jja.integration.forge.playerdata.JjaPlayerCapability;
import com.miravio.jja.player.state.JjaPlayerState;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

/**
 * Applies a player state sync from the server to the local player.
 */
public final class JjaPlayerStateClientSync {
    private JjaPlayerStateClientSync() {
    }

    /**
     * Dropped while there is no local player yet.
     */
    public static void apply(CompoundTag data) {
        Minecraft minecraft = Minecraft.m_91087_();
        JjaPlayerState state = minecraft == null ? null : JjaPlayerCapability.get(minecraft.f_91074_);
        if (state != null && data != null) {
            state.readNBT(data);
        }
    }
}
