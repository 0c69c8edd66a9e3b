// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class LogicStartPassiveProcedure {
    public static boolean execute(Entity entity) {
        return false;
    }
}
