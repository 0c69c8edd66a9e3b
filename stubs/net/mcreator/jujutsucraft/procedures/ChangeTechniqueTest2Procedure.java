// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ChangeTechniqueTest2Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ChangeTechniqueTest2Procedure {
    public static void execute(Entity entity) {
    }
}
