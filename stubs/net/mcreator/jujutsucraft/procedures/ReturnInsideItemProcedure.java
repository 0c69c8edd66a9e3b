// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ReturnInsideItemProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ReturnInsideItemProcedure {
    public static ItemStack execute(Entity entity) {
        return ItemStack.f_41583_;
    }
}
