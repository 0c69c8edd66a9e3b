// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.DieTenShadowsTechniqueProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DieTenShadowsTechniqueProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        // JJC writes PlayerCursePowerChange in lambda$execute$N (the mod's mixin wraps that write); kept as it is here.
        // The lambdas capture world and the entity (the mixin takes them as the lambda's args).
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            capability.PlayerCursePowerChange = capability.PlayerCursePowerChange;
            capability.syncPlayerVariables(world == null ? null : entity);
        });
    }
}
