// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.DataSixEyes4Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class DataSixEyes4Procedure {
    public static String execute(Entity entity) {
        return "";
    }
}
