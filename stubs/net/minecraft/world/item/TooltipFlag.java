// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: only the members this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
}
