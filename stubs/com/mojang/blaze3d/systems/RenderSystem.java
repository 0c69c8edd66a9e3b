// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: only the members this mod calls. Nothing is drawn.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void setShaderTexture(int slot, ResourceLocation texture) {
    }
}
