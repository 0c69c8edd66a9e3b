// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.item.BlackRopeItem: only the members this mod calls.
package net.mcreator.jujutsucraft.item;

import net.minecraft.world.item.Item;

public class BlackRopeItem extends Item {
    public BlackRopeItem() {
        super(new Item.Properties());
    }
}
