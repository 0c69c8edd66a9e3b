// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.KeyUseMainSkillOnKeyPressedProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyUseMainSkillOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
    }
}
