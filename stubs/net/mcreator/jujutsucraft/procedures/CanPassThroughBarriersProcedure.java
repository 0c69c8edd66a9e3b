// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CanPassThroughBarriersProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class CanPassThroughBarriersProcedure {
    public static boolean execute(Entity entity) {
        return false;
    }
}
