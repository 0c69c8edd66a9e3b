// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.JujutsuBarrierBase: only the members this mod calls.
package net.mcreator.jujutsucraft;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class JujutsuBarrierBase extends Block {
    public JujutsuBarrierBase(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
