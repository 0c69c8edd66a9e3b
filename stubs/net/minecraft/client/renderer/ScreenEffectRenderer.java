// Stand-in for Minecraft's net.minecraft.client.renderer.ScreenEffectRenderer (as Forge patches it): only the members
// the mod's mixin targets.
package net.minecraft.client.renderer;

import net.minecraft.world.entity.player.Player;

public class ScreenEffectRenderer {
    /**
     * getOverlayBlock: the view-blocking block state and its position (a commons-lang3 Pair in the game); none here.
     */
    private static Object getOverlayBlock(Player player) {
        return null;
    }
}
