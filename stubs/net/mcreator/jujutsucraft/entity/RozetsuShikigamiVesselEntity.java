// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.RozetsuShikigamiVesselEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class RozetsuShikigamiVesselEntity extends PathfinderMob {
    public RozetsuShikigamiVesselEntity(EntityType<RozetsuShikigamiVesselEntity> type, Level world) {
        super(type, world);
    }
}
