// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.Doll1Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Doll1Entity extends PathfinderMob {
    public Doll1Entity(EntityType<Doll1Entity> type, Level world) {
        super(type, world);
    }
}
