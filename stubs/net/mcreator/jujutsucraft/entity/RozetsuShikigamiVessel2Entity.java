// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.RozetsuShikigamiVessel2Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class RozetsuShikigamiVessel2Entity extends PathfinderMob {
    public RozetsuShikigamiVessel2Entity(EntityType<RozetsuShikigamiVessel2Entity> type, Level world) {
        super(type, world);
    }
}
