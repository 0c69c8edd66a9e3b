// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.ComedianEffectExpiresProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.entity.TakabaFumihikoEntity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ComedianEffectExpiresProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) {
            return;
        }
        // JJC tests "instanceof TakabaFumihikoEntity" in lambda$execute$0 (the mod's mixin replaces that test).
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            if (entity instanceof TakabaFumihikoEntity) {
                capability.syncPlayerVariables(entity);
            }
        });
    }
}
