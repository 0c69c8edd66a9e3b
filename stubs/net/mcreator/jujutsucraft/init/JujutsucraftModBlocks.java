// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModBlocks: no members this mod calls.
// Registers, under jujutsucraft:<id>, the blocks this mod names by id, as JujutsuCraft does: plain blocks.
package net.mcreator.jujutsucraft.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "jujutsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftModBlocks {
    private static final String[] IDS = {
            "domain", "domain_fence", "domain_grass", "domain_hole", "domain_sand", "domain_stone_bricks",
            "domain_water", "in_barrier", "jujutsu_barrier"
    };

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.BLOCKS, helper -> {
            for (String id : IDS) {
                helper.register(ResourceLocation.fromNamespaceAndPath("jujutsucraft", id),
                        new Block(BlockBehaviour.Properties.m_284310_()));
            }
        });
    }
}
