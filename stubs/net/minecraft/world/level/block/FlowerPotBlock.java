// Stand-in for Minecraft's net.minecraft.world.level.block.FlowerPotBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerPotBlock extends Block {
    public FlowerPotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
