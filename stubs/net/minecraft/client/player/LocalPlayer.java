// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    private boolean startedUsingItem;

    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    public boolean m_6117_() {
        return startedUsingItem;
    }

    /**
     * Not in the game, which sets this flag when the player starts using an item.
     */
    public void setUsingItem(boolean usingItem) {
        this.startedUsingItem = usingItem;
    }
}
