/*
 * Implements the server play transport on Forge. Menu opening and entity spawn packets go through
 * NetworkHooks, while custom payloads go out on JjaNetwork.CHANNEL to one player, to an entity's
 * trackers plus the entity itself, or to every player in one dimension. The class holds no state,
 * so each call stands alone.
 */
package com.miravio.jja.integration.forge.network;

import com.miravio.jja.network.ServerPlayTransport;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Forge-only adapter for server-to-client Minecraft play payload delivery. */
public final class ForgeServerPlayTransport implements ServerPlayTransport.Transport {
    @Override
    public void openMenu(ServerPlayer player, MenuProvider menu, @Nullable Consumer<FriendlyByteBuf> extraDataWriter) {
        // Without an extra-data writer the two-argument openScreen overload is used. Otherwise the
        // writer's bytes travel with the open request for the client-side menu to read.
        if (extraDataWriter == null) {
            NetworkHooks.openScreen(player, menu);
        } else {
            NetworkHooks.openScreen(player, menu, extraDataWriter);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> entitySpawnPacket(Entity entity) {
        return NetworkHooks.getEntitySpawningPacket(entity);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, Object packet) {
        // The target is passed as a lambda because PacketDistributor.with takes a Supplier.
        JjaNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    @Override
    public void sendToTrackingEntityAndSelf(Entity entity, Object packet) {
        // Reaches every player tracking the entity, plus the entity itself when it is a player.
        JjaNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
    }

    @Override
    public void sendToDimension(ResourceKey<Level> dimensionKey, Object packet) {
        JjaNetwork.CHANNEL.send(PacketDistributor.DIMENSION.with(() -> dimensionKey), packet);
    }
}
