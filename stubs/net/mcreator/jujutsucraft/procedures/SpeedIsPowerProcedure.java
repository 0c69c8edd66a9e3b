// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SpeedIsPowerProcedure: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SpeedIsPowerProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}
