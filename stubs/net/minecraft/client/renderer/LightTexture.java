// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture: only the members this mod calls.
package net.minecraft.client.renderer;

public class LightTexture {
}
