// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.PlayerPhysicalAbilityProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class PlayerPhysicalAbilityProcedure {
    public static void execute(Entity entity) {
    }
}
