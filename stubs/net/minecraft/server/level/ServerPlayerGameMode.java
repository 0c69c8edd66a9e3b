// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: only the members this mod calls.
package net.minecraft.server.level;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    public boolean m_9295_() {
        return f_9245_.m_7500_();
    }
}
