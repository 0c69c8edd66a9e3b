// Stand-in for Minecraft's com.mojang.blaze3d.shaders.FogShape: only the members this mod calls.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
