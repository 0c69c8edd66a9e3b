// Stand-in for Forge's net.minecraftforge.event.server.ServerStartingEvent: posted on the Forge bus by the host.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
