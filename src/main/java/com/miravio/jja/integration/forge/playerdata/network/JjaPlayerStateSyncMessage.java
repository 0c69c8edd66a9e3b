package com.miravio.jja.integration.forge.playerdata.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class JjaPlayerStateSyncMessage {
    private final CompoundTag data;

    public JjaPlayerStateSyncMessage(CompoundTag data) {
        this.data = data.m_6426_();
    }

    /**
     * Decoding side: a null tag read from the buffer becomes an empty CompoundTag, so the client
     * sync never receives null.
     */
    public JjaPlayerStateSyncMessage(FriendlyByteBuf buffer) {
        CompoundTag read = buffer.m_130260_();
        this.data = read == null ? new CompoundTag() : read;
    }

    public CompoundTag data() {
        return data;
    }

    public static void encode(JjaPlayerStateSyncMessage message, FriendlyByteBuf buffer) {
        buffer.m_130079_(message.data);
    }
}
