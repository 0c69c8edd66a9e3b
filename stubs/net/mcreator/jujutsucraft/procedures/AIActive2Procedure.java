// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.AIActive2Procedure: only the members this mod targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class AIActive2Procedure {
    public static void execute(Entity entity) {
    }
}
