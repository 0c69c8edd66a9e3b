// Stand-in for Minecraft's com.mojang.blaze3d.platform.Lighting: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_166384_() {
    }

    public static void m_84931_() {
    }
}
