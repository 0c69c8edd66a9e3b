// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only air gets properties of its own here. Every other field is a plain Block with default
 * properties, registered under a name built from its field rather than under Minecraft's own id.
 * As a result, shape, light, collision and conductor checks treat all of them as the same full
 * solid block, while in Minecraft each has its own class and properties.
 */
public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().air()));
    public static final Block f_152538_ = register("block_152538", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152539_ = register("block_152539", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152540_ = register("block_152540", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152543_ = register("block_152543", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152544_ = register("block_152544", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152545_ = register("block_152545", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152546_ = register("block_152546", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152547_ = register("block_152547", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152548_ = register("block_152548", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_220831_ = register("block_220831", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_220832_ = register("block_220832", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_220847_ = register("block_220847", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_271106_ = register("block_271106", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_271170_ = register("block_271170", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_271410_ = register("block_271410", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_271445_ = register("block_271445", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_276665_ = register("block_276665", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_276668_ = register("block_276668", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_49999_ = register("block_49999", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50000_ = register("block_50000", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50001_ = register("block_50001", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50002_ = register("block_50002", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50003_ = register("block_50003", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50004_ = register("block_50004", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50034_ = register("block_50034", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50035_ = register("block_50035", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50036_ = register("block_50036", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50037_ = register("block_50037", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50038_ = register("block_50038", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50093_ = register("block_50093", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50128_ = register("block_50128", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50130_ = register("block_50130", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50133_ = register("block_50133", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50186_ = register("block_50186", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50187_ = register("block_50187", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50188_ = register("block_50188", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50189_ = register("block_50189", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50190_ = register("block_50190", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50191_ = register("block_50191", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50229_ = register("block_50229", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50230_ = register("block_50230", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50262_ = register("block_50262", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50277_ = register("block_50277", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50278_ = register("block_50278", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50279_ = register("block_50279", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50280_ = register("block_50280", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50359_ = register("block_50359", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50360_ = register("block_50360", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50440_ = register("block_50440", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50570_ = register("block_50570", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50571_ = register("block_50571", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50575_ = register("block_50575", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50576_ = register("block_50576", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50654_ = register("block_50654", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50685_ = register("block_50685", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50686_ = register("block_50686", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50691_ = register("block_50691", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50693_ = register("block_50693", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50694_ = register("block_50694", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50695_ = register("block_50695", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50700_ = register("block_50700", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50752_ = register("block_50752", new Block(BlockBehaviour.Properties.m_284310_()));

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        net.minecraft.core.Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", path), block);
        return block;
    }
}
