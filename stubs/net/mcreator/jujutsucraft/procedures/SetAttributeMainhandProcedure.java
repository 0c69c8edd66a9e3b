// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SetAttributeMainhandProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.item.ItemStack;

public class SetAttributeMainhandProcedure {
    public static void execute(ItemStack itemstack) {
    }
}
