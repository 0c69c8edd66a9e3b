// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SukunaEffectEffectStartedappliedProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SukunaEffectEffectStartedappliedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        // JJC writes PlayerCursePowerChange in lambda$execute$N (the mod's mixin wraps that write); kept as it is here.
        // The lambdas capture the entity (the mixin takes it as a lambda arg).
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            capability.PlayerCursePowerChange = capability.PlayerCursePowerChange;
            capability.syncPlayerVariables(entity);
        });
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            capability.PlayerCursePowerChange = capability.PlayerCursePowerChange;
            capability.syncPlayerVariables(entity);
        });
    }
}
