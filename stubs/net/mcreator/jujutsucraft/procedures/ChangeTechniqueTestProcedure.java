// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ChangeTechniqueTestProcedure {
    /** Whether the selected technique is skipped by the selection cycle. */
    public static boolean execute(Entity entity) {
        return false;
    }
}
