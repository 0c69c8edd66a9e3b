// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SelectedArmorEquipProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class SelectedArmorEquipProcedure {
    public static void execute(Entity entity, ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet, ItemStack head2, ItemStack chest2, ItemStack legs2, ItemStack feet2) {
    }
}
