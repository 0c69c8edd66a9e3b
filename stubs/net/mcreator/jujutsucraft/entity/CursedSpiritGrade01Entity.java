// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.CursedSpiritGrade01Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class CursedSpiritGrade01Entity extends PathfinderMob {
    public CursedSpiritGrade01Entity(EntityType<CursedSpiritGrade01Entity> type, Level world) {
        super(type, world);
    }
}
