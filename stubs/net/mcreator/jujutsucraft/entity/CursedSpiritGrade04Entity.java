// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.CursedSpiritGrade04Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class CursedSpiritGrade04Entity extends PathfinderMob {
    public CursedSpiritGrade04Entity(EntityType<CursedSpiritGrade04Entity> type, Level world) {
        super(type, world);
    }
}
