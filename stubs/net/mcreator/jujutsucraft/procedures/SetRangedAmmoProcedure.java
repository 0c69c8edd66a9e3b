// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class SetRangedAmmoProcedure {
    public static void execute(Entity entity, Entity immediatesourceentity) {
    }
}
