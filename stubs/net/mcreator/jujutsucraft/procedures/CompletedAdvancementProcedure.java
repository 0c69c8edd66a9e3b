// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.CompletedAdvancementProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class CompletedAdvancementProcedure {
    public static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}
