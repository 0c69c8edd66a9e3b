// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.GarudaRightClickedOnEntityProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class GarudaRightClickedOnEntityProcedure {
    public static void execute(Entity entity, Entity sourceentity) {
    }
}
