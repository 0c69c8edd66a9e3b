// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class CursedSpiritGrade010Entity extends PathfinderMob {
    public CursedSpiritGrade010Entity(EntityType<CursedSpiritGrade010Entity> type, Level world) {
        super(type, world);
    }
}
