// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.DataSixEyesDisplayOverlayIngameProcedure: only the
// members the mod's mixin targets.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class DataSixEyesDisplayOverlayIngameProcedure {
    /** The Six Eyes overlay's display condition. */
    public static boolean execute(Entity entity) {
        return false;
    }
}
