// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SpawnLevel3Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.level.LevelAccessor;

public class SpawnLevel3Procedure {
    public static boolean execute(LevelAccessor world) {
        return false;
    }
}
