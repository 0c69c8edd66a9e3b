// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.JujutsuBarrierUpdateTickProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.level.LevelAccessor;

public class JujutsuBarrierUpdateTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z) {
    }
}
