// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.DataSixEyes9Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class DataSixEyes9Procedure {
    public static String execute(Entity entity) {
        return "";
    }
}
