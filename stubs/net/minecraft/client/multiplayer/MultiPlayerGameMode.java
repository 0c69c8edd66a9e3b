// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members this mod calls.
// A menu button click reaches the integrated server as the game's button-click packet does.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    public void m_105208_(int containerId, int buttonId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft minecraft = Minecraft.m_91087_();
        ServerPlayer player = server == null || minecraft.f_91074_ == null ? null
                : server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        // The server side of the packet: only the open menu with that id, for a player who can still use it.
        if (player != null && player.f_36096_ != null && player.f_36096_.f_38840_ == containerId && !player.m_5833_()
                && player.f_36096_.m_6875_(player) && player.f_36096_.m_6366_(player, buttonId)) {
            player.f_36096_.m_38946_();
        }
    }
}
