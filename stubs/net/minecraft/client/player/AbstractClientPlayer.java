// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Fixed defaults here; the game takes skin and model from PlayerInfo, else a default chosen by
     * UUID.
     */
    private ResourceLocation skinTextureLocation = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private String modelName = "default";

    protected AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, BlockPos.f_121853_, 0.0F, gameProfile);
    }

    public ResourceLocation m_108560_() {
        return skinTextureLocation;
    }

    public String m_108564_() {
        return modelName;
    }

    public void setSkin(ResourceLocation skinTextureLocation, String modelName) {
        this.skinTextureLocation = skinTextureLocation;
        this.modelName = modelName;
    }
}
