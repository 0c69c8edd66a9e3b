package com.miravio.jja.jujutsu.ct.character.kenjaku.client;

import com.miravio.jja.jujutsu.ct.character.kenjaku.JjaKenjakuUseKeyReleasedMessage;
import com.miravio.jja.network.ClientPacketTransport;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forgets every received body visual when the client leaves a world, and tells the server when the
 * use key is let go, which lifts the use lock of a body takeover prepared by a right click.
 */
public final class KenjakuBodyClientEvents {
    private static boolean useKeyDown;

    private KenjakuBodyClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        KenjakuBodyClientState.clearAll();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean down = minecraft.f_91074_ != null && minecraft.f_91066_.f_92095_.m_90857_();
        if (useKeyDown && !down) {
            ClientPacketTransport.send(new JjaKenjakuUseKeyReleasedMessage());
        }
        useKeyDown = down;
    }
}
