// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ChangeDamage1Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ChangeDamage1Procedure {
    public static void execute(Entity entity, Entity entityiterator) {
    }
}
