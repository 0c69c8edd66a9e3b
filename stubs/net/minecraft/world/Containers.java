// Stand-in for Minecraft's net.minecraft.world.Containers: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (level == null || stack == null || stack.m_41619_()) {
            return;
        }
        // Spawns one entity; the game scatters smaller, randomly placed pieces.
        level.m_7967_(new ItemEntity(level, x, y, z, stack));
    }
}
