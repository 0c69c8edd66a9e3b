// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.damagesource.DamageSources;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkCache;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkCache = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public GameRules m_46469_() {
        return server == null ? super.m_46469_() : server.m_129900_();
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkCache;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> m_8583_() {
        return entityList();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Sends nothing and returns 0; the game sends the particles to players in range and
        // returns how many it reached.
        return 0;
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean overrideLimiter,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Always false here; in the game this is true when the packet went to that player.
        return false;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }

    public DamageSources m_269111_() {
        return new DamageSources(this.m_9598_());
    }

    /** sendParticles to one player (the mod's particle send distance hook targets it): nothing is sent here. */
    private boolean m_8636_(ServerPlayer player, boolean longDistance, double x, double y, double z,
            net.minecraft.network.protocol.Packet<?> packet) {
        return false;
    }
}
