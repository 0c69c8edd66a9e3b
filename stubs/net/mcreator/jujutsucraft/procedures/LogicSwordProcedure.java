// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicSwordProcedure: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class LogicSwordProcedure {
    public static boolean execute(Entity entity) {
        return false;
    }
}
