// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket: only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * Keeps only the particle; writing and handling do nothing, unlike Minecraft's.
 */
public class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    private final ParticleOptions particle;

    public ClientboundLevelParticlesPacket(ParticleOptions particle) {
        this.particle = particle;
    }

    public ParticleOptions m_132322_() {
        return particle;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buffer) {
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
    }
}
