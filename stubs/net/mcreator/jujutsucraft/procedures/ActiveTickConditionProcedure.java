// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ActiveTickConditionProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ActiveTickConditionProcedure {
    public static boolean execute(Entity entity) {
        return entity != null;
    }
}
