// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.NueEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class NueEntity extends PathfinderMob {
    public NueEntity(EntityType<NueEntity> type, Level world) {
        super(type, world);
    }
}
