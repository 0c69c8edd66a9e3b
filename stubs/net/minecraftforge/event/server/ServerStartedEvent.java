// Stand-in for Forge's net.minecraftforge.event.server.ServerStartedEvent: posted on the Forge bus by the host.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
