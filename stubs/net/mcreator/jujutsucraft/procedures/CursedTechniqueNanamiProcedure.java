// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CursedTechniqueNanamiProcedure: only the members this mod targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CursedTechniqueNanamiProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}
