// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.WoodenSpear2Entity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class WoodenSpear2Entity extends PathfinderMob {
    public WoodenSpear2Entity(EntityType<WoodenSpear2Entity> type, Level world) {
        super(type, world);
    }

    public boolean m_7337_(Entity entity) {
        return false;
    }
}
