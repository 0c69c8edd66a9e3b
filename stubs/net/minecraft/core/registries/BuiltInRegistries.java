// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> f_257047_ = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("root")));
    public static final Registry<Block> f_256975_ = f_257047_.register(Registries.f_256747_.m_135782_(), new MappedRegistry<>(Registries.f_256747_));

    static {
        // Loading the vanilla block list fills the block registry; if block loading started first,
        // this read just sees the field before it is set, which is harmless.
        Block air = Blocks.f_50016_;
    }

    private BuiltInRegistries() {
    }
}
