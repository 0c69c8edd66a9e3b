// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    private final ResourceLocation location;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        return new TextureAtlasSprite(location, name);
    }
}
