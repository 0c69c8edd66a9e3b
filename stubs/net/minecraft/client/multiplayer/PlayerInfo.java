// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo: only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final ResourceLocation skinLocation;
    private final String modelName;

    public PlayerInfo(ResourceLocation skinLocation, String modelName) {
        this.skinLocation = skinLocation;
        this.modelName = modelName;
    }

    /**
     * Fixed at construction here, where the game loads the skin from the player's profile.
     */
    public ResourceLocation m_105337_() {
        return skinLocation;
    }

    public String m_105336_() {
        return modelName;
    }
}
