// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CursedToolsAbility2Procedure: only the members this mod calls or targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class CursedToolsAbility2Procedure {
    public static void execute(Entity entity) {
    }
}
