// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent: posted on the Forge bus by the host.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
