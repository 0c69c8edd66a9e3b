// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.BloodFlyingTickEventProcedure: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class BloodFlyingTickEventProcedure {
    public static void execute(Entity entity) {
    }
}
