/*
 * Server-to-client payload holding the full technique-management view state plus a flag saying
 * whether the client should open the screen. Every server handler in this package replies with it.
 * On the client, handle passes both values to TechniqueManagementClientState.apply, which caches
 * the state and then refreshes or opens the screen.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.jja.technique.shared.menu.client.TechniqueManagementClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server snapshot payload for the technique-management GUI.
 */
public final class JjaTechniqueManagementStateMessage {
    private final boolean openScreen;
    private final TechniqueManagementViewState viewState;

    public JjaTechniqueManagementStateMessage(boolean openScreen, TechniqueManagementViewState viewState) {
        this.openScreen = openScreen;
        this.viewState = viewState;
    }

    public JjaTechniqueManagementStateMessage(FriendlyByteBuf buffer) {
        this.openScreen = buffer.readBoolean();
        this.viewState = TechniqueManagementViewState.read(buffer);
    }

    /**
     * The flag is written before the view state, matching the buffer constructor. The view state
     * encodes and decodes its own fields through write and read.
     */
    public static void encode(JjaTechniqueManagementStateMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.openScreen);
        message.viewState.write(buffer);
    }

    public static void handle(JjaTechniqueManagementStateMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(
                contextSupplier,
                () -> TechniqueManagementClientState.apply(message.openScreen, message.viewState)
        );
    }
}
