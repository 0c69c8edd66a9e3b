// Stand-in for Minecraft's net.minecraft.client.particle.ParticleRenderType: only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Only NO_RENDER is defined here; the game also has sheet and custom render types.
 */
public interface ParticleRenderType {
    ParticleRenderType f_107434_ = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
        }

        @Override
        public String toString() {
            return "NO_RENDER";
        }
    };

    void m_6505_(BufferBuilder builder, TextureManager textureManager);

    void m_6294_(Tesselator tesselator);
}
