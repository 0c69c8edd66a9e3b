package com.miravio.jja.integration.forge.network;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Builds the Forge context handlers for the packet catalog. Both kinds run their work on the main
 * thread through enqueueWork and mark the packet handled.
 */
final class JjaPacketHandlers {
    private JjaPacketHandlers() {
    }

    /**
     * Hands the message and its sending player to the command handler. A packet without a sender
     * is dropped.
     */
    static <T> BiConsumer<T, Supplier<NetworkEvent.Context>> serverbound(BiConsumer<ServerPlayer, T> commandHandler) {
        Objects.requireNonNull(commandHandler, "commandHandler");
        return (message, contextSupplier) -> {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer sender = context.getSender();
                if (sender != null) {
                    commandHandler.accept(sender, message);
                }
            });
            context.setPacketHandled(true);
        };
    }

    /**
     * Hands the message to the client consumer registered for its type.
     */
    static <T> BiConsumer<T, Supplier<NetworkEvent.Context>> clientbound() {
        return (message, contextSupplier) -> {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> JjaClientPacketDispatcher.dispatch(message));
            context.setPacketHandled(true);
        };
    }
}
