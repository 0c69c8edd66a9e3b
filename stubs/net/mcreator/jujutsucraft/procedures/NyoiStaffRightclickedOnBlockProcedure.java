// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.NyoiStaffRightclickedOnBlockProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class NyoiStaffRightclickedOnBlockProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Direction direction, Entity entity) {
    }
}
