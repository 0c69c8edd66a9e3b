// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterial: only the members this mod calls.
package net.minecraft.world.item;

public interface ArmorMaterial {
    String m_6082_();
}
