// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CleaveProcedure: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class CleaveProcedure {
    public static void execute(Entity entity) {
    }
}
