/*
 * Opens the part health screen over an optional parent, but only when a client player exists and
 * body health sync is enabled for it, the same check that makes the screen close itself.
 */
package com.miravio.jja.jujutsu.body.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PartHealthScreens {
    private PartHealthScreens() {
    }

    public static void open(@Nullable Screen parent) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && BodyHealthClientSync.isEnabled(minecraft.f_91074_)) {
            minecraft.m_91152_(new PartHealthScreen(parent));
        }
    }
}
