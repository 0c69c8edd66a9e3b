// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.block.DomainBlock: only the members this mod targets.
package net.mcreator.jujutsucraft.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DomainBlock extends Block {
    public DomainBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }
}
