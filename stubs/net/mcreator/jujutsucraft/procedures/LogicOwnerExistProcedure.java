// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.LogicOwnerExistProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicOwnerExistProcedure {
    public static boolean execute(LevelAccessor world, Entity entity) {
        return entity != null
                && GetEntityFromUUIDProcedure.execute(world, entity.getPersistentData().m_128461_("OWNER_UUID")) != null;
    }
}
