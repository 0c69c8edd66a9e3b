// Stand-in for Minecraft's net.minecraft.world.food.FoodData: only the members this mod calls.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    public void m_38710_(Player player) {
    }
}
