package com.miravio.jja.integration.forge.playerdata;

import com.miravio.jja.player.state.JjaPlayerState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge bus side of the player state: attaches it to players, carries it over respawn and
 * dimension travel, and syncs it to the owning client.
 */
public final class JjaPlayerStateEvents {
    private JjaPlayerStateEvents() {
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(JjaPlayerCapability.ID, JjaPlayerCapability.createProvider());
        }
    }

    /**
     * The old player's capabilities are invalidated by then, so they are revived for the copy and
     * invalidated again after it.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player player = event.getEntity();
        original.reviveCaps();
        try {
            JjaPlayerState source = JjaPlayerCapability.get(original);
            JjaPlayerState target = JjaPlayerCapability.get(player);
            if (source != null && target != null) {
                boolean keepInventory = player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_);
                target.copyForCloneFrom(source, event.isWasDeath(), keepInventory);
            }
        } finally {
            original.invalidateCaps();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        JjaPlayerCapability.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        JjaPlayerCapability.sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        JjaPlayerCapability.sync(event.getEntity());
    }
}
