// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressed3Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressed3Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}
