package com.miravio.jja.feature.player.state.network;

import com.miravio.jja.feature.player.state.client.JjaPlayerStateClientSync;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaPlayerStateSyncMessage {
    private final CompoundTag data;

    public JjaPlayerStateSyncMessage(CompoundTag data) {
        this.data = data.m_6426_();
    }

    /**
     * Decoding side: a null tag read from the buffer becomes an empty CompoundTag, so apply never
     * receives null.
     */
    public JjaPlayerStateSyncMessage(FriendlyByteBuf buffer) {
        CompoundTag read = buffer.m_130260_();
        this.data = read == null ? new CompoundTag() : read;
    }

    public static void encode(JjaPlayerStateSyncMessage message, FriendlyByteBuf buffer) {
        buffer.m_130079_(message.data);
    }

    /**
     * Client-bound handler that hands the tag to JjaPlayerStateClientSync.apply through
     * JjaPacketHandlers.handleClient.
     */
    public static void handle(JjaPlayerStateSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(contextSupplier, () -> JjaPlayerStateClientSync.apply(message.data));
    }
}
