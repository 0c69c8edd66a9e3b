// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public void m_109818_() {
    }

    public static int m_109541_(Level level, BlockPos pos) {
        return 15728880;
    }
}
