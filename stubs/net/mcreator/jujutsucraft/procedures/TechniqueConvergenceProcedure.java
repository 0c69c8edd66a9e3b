// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.TechniqueConvergenceProcedure: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class TechniqueConvergenceProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
    }
}
