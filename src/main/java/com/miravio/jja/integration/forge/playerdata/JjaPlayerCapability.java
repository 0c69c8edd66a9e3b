/*
 * Connects JjaPlayerState to Forge. PLAYER_STATE is the capability handle, Provider holds one
 * state and saves it with writeNBT and readNBT, and get resolves a player's state through that
 * handle. onRegisterCapabilities registers the type and installs CapabilityStorage, after which
 * PlayerStates reads components and requests syncs through get and sync here. sync sends only the
 * sync view of a server player's state, and only to that player's own client.
 */
package com.miravio.jja.integration.forge.playerdata;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.forge.playerdata.network.JjaPlayerStateSyncMessage;
import com.miravio.jja.player.state.JjaPlayerState;
import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Forge capability that carries each player's JjaPlayerState, and the PlayerStates storage
 * backed by it. Registered on the mod bus.
 */
public final class JjaPlayerCapability {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("jja", "player_state");
    /**
     * The anonymous CapabilityToken subclass keeps the JjaPlayerState type argument at runtime,
     * which CapabilityManager uses to hand back the capability for that type.
     */
    public static final Capability<JjaPlayerState> PLAYER_STATE = CapabilityManager.get(new CapabilityToken<>() {
    });
    private static final PlayerStates.Storage STORAGE = new CapabilityStorage();

    private JjaPlayerCapability() {
    }

    /**
     * Registers the capability type and makes PlayerStates read through it.
     */
    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(JjaPlayerState.class);
        // The type is registered before STORAGE is installed, so the storage goes live only once
        // the capability exists.
        PlayerStates.install(STORAGE);
    }

    public static PlayerStates.Storage storage() {
        return STORAGE;
    }

    /**
     * Null for anything that is not a player or has no state attached.
     */
    @Nullable
    public static JjaPlayerState get(@Nullable Entity entity) {
        if (!(entity instanceof Player player)) {
            return null;
        }
        // resolve gives an empty Optional when no provider answers for PLAYER_STATE, which becomes
        // null here.
        return player.getCapability(PLAYER_STATE).resolve().orElse(null);
    }

    /**
     * Sends the player's sync view of its state to that player's client.
     */
    public static void sync(@Nullable Entity entity) {
        // Client-side players and non-player entities are ignored, as is a player with no state.
        if (entity instanceof ServerPlayer player) {
            JjaPlayerState state = get(player);
            if (state != null) {
                // PacketDistributor.PLAYER targets just this player's connection. writeSyncNBT is
                // used here, while saving uses writeNBT.
                JjaNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new JjaPlayerStateSyncMessage(state.writeSyncNBT()));
            }
        }
    }

    /**
     * Builds a new Provider on each call, so each player that receives one gets its own state.
     */
    static ICapabilitySerializable<CompoundTag> createProvider() {
        return new Provider();
    }

    private static final class CapabilityStorage implements PlayerStates.Storage {
        @Nullable
        @Override
        public <T> T component(@Nullable Entity entity, PlayerStateComponentDefinition<T> definition) {
            JjaPlayerState state = get(entity);
            // Returns null when the entity has no state, without touching the definition.
            return state == null ? null : state.component(definition);
        }

        @Override
        public void sync(Entity entity) {
            JjaPlayerCapability.sync(entity);
        }
    }

    /**
     * One state per player, saved with the player.
     */
    private static final class Provider implements ICapabilitySerializable<CompoundTag> {
        private final JjaPlayerState state = new JjaPlayerState();
        private final LazyOptional<JjaPlayerState> optional = LazyOptional.of(() -> state);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
            // orEmpty hands back the optional only when the request is for PLAYER_STATE; any other
            // capability gets an empty result.
            return PLAYER_STATE.orEmpty(capability, optional);
        }

        @Override
        public CompoundTag serializeNBT() {
            return state.writeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            state.readNBT(tag);
        }
    }
}
