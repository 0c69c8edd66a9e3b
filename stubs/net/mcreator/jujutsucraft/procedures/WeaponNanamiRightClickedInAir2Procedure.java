// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.WeaponNanamiRightClickedInAir2Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class WeaponNanamiRightClickedInAir2Procedure {
    public static void execute(LevelAccessor world, Entity entity, ItemStack itemstack) {
    }
}
