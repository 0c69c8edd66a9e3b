// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ChangeCEProcedure: only the members this mod targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ChangeCEProcedure {
    public static void execute(Entity entity, double requestedChange) {
    }
}
