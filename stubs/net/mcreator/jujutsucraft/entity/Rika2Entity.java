// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.Rika2Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Rika2Entity extends PathfinderMob {
    public Rika2Entity(EntityType<Rika2Entity> type, Level world) {
        super(type, world);
    }
}
