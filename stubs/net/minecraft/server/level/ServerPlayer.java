// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.damagesource.DamageSource;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, null, 0.0F, gameProfile);
        this.f_8924_ = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return this.f_8924_;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    public void m_213846_(Component message) {
        this.m_5661_(message, false);
    }

    public void m_6915_() {
        this.f_36096_ = this.f_36095_;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Only changes level and position; the game's teleport also syncs the client and moves the
        // player between dimensions.
        this.setLevel(level);
        this.m_7678_(x, y, z, yRot, xRot);
    }

    public PlayerAdvancements m_8960_() {
        return this.advancements;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
    }
}
