// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SizeByNBTProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class SizeByNBTProcedure {
    public static double execute(Entity entity) {
        return 1;
    }
}
