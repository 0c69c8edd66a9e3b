// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.WoodenSpear2OnInitialEntitySpawnProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class WoodenSpear2OnInitialEntitySpawnProcedure {
    public static void execute(Entity entity) {
    }
}
