// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
