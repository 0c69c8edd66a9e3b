/*
 * Static entry point for server-side networking that forwards every call to a single installed
 * Transport, so calling code does not depend on how menus, spawn packets and messages are
 * delivered. install must run before any other method; until then each call fails with a
 * NullPointerException carrying the not-installed message. Installing again replaces the previous
 * transport.
 */
package com.miravio.jja.network;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ServerPlayTransport {
    @Nullable
    private static Transport transport;

    private ServerPlayTransport() {
    }

    public static void install(Transport value) {
        transport = Objects.requireNonNull(value, "value");
    }

    /**
     * Opens the menu with no extra data by passing null, which the Transport contract marks as
     * allowed.
     */
    public static void openMenu(ServerPlayer player, MenuProvider menuProvider) {
        transport().openMenu(player, menuProvider, null);
    }

    /**
     * A null initialData is rejected here, so callers that want no data use the two-argument
     * overload instead.
     */
    public static void openMenu(ServerPlayer player, MenuProvider menuProvider, Consumer<FriendlyByteBuf> initialData) {
        transport().openMenu(player, menuProvider, Objects.requireNonNull(initialData, "initialData"));
    }

    public static Packet<ClientGamePacketListener> entitySpawnPacket(Entity entity) {
        return transport().entitySpawnPacket(entity);
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        transport().sendToPlayer(player, message);
    }

    public static void sendToTrackingEntityAndSelf(Entity entity, Object message) {
        transport().sendToTrackingEntityAndSelf(entity, message);
    }

    public static void sendToDimension(ResourceKey<Level> dimension, Object message) {
        transport().sendToDimension(dimension, message);
    }

    private static Transport transport() {
        return Objects.requireNonNull(transport, "Server play transport has not been installed");
    }

    /**
     * Implementations decide how each message is delivered; openMenu must accept a null
     * initialData.
     */
    public interface Transport {
        void openMenu(ServerPlayer player, MenuProvider menuProvider, @Nullable Consumer<FriendlyByteBuf> initialData);

        Packet<ClientGamePacketListener> entitySpawnPacket(Entity entity);

        void sendToPlayer(ServerPlayer player, Object message);

        void sendToTrackingEntityAndSelf(Entity entity, Object message);

        void sendToDimension(ResourceKey<Level> dimension, Object message);
    }
}
