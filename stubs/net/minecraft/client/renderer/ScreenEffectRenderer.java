// Stand-in for Minecraft's net.minecraft.client.renderer.ScreenEffectRenderer: only the members the mod's mixin targets.
package net.minecraft.client.renderer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class ScreenEffectRenderer {
    /** getViewBlockingState: no block blocks the view here. */
    private static BlockState m_110716_(Player player) {
        return null;
    }
}
