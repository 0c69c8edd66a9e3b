// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.OCursePowerProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class OCursePowerProcedure {
    public static String execute(Entity entity) {
        return "";
    }
}
