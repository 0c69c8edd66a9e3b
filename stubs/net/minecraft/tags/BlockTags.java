// Stand-in for Minecraft's net.minecraft.tags.BlockTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13106_ = create(new ResourceLocation("leaves"));
    public static final TagKey<Block> f_13035_ = create(new ResourceLocation("replaceable"));

    private BlockTags() {
    }

    /**
     * Public here, unlike the game's private helper that takes a name.
     */
    public static TagKey<Block> create(ResourceLocation location) {
        return TagKey.m_203882_(Registries.f_256747_, location);
    }
}
