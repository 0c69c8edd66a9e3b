// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class OTechniqueNameProcedure {
    public static String execute(Entity entity) {
        return "";
    }
}
