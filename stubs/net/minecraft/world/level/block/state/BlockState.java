// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each state wraps one block and carries no properties, so its answers come only from that block's
 * Properties.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag != null && tag.contains(block);
    }

    public boolean m_60795_() {
        return block.properties().air;
    }

    public boolean m_155947_() {
        return block instanceof EntityBlock;
    }

    public boolean m_60807_() {
        return false;
    }

    public boolean m_60815_() {
        return !m_60795_();
    }

    public boolean m_60828_(BlockGetter level, BlockPos pos) {
        BlockBehaviour.StatePredicate predicate = block.properties().isRedstoneConductor;
        // With no predicate set, any non-air block with collision conducts here, while Minecraft's
        // default asks whether the collision shape is a full block.
        return predicate != null ? predicate.m_61035_(this, level, pos) : !m_60795_() && block.properties().hasCollision;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return block.m_5940_(this, level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.m_5939_(this, level, pos, context);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
