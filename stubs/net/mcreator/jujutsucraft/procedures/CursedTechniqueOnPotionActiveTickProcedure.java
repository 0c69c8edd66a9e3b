// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure: only the members this mod targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class CursedTechniqueOnPotionActiveTickProcedure {
    public static void execute(Entity entity) {
    }
}
