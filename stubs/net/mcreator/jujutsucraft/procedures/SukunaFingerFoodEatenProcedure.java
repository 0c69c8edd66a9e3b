// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SukunaFingerFoodEatenProcedure: only the members this mod calls.
// The mod's mixin wraps the PlayerCursePowerChange write in a lambda of execute.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SukunaFingerFoodEatenProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
    }
}
