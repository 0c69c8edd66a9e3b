// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LocateTrueSphereProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LocateTrueSphereProcedure {
    public static boolean execute(LevelAccessor world, Entity entity) {
        return false;
    }
}
