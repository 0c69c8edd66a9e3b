// Stand-in for Minecraft's net.minecraft.client.GraphicsStatus: only the members this mod calls.
package net.minecraft.client;

public enum GraphicsStatus {
    FAST,
    FANCY,
    FABULOUS
}
