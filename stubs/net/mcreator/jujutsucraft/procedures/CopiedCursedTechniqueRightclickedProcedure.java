// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CopiedCursedTechniqueRightclickedProcedure: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class CopiedCursedTechniqueRightclickedProcedure {
    public static void execute(Entity entity, ItemStack itemstack) {
    }
}
