// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: only the members this mod calls.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
