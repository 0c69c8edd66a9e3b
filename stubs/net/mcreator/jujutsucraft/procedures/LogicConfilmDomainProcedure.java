// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicConfilmDomainProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class LogicConfilmDomainProcedure {
    public static boolean execute(Entity entity) {
        return false;
    }
}
