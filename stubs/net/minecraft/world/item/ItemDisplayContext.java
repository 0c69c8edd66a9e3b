// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext: only the members this mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE
}
