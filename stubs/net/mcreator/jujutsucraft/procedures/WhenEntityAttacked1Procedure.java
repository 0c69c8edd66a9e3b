// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.WhenEntityAttacked1Procedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class WhenEntityAttacked1Procedure {
    public static void execute(LevelAccessor world, DamageSource damagesource, Entity entity) {
    }
}
