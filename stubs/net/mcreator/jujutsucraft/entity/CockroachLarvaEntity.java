// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.CockroachLarvaEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class CockroachLarvaEntity extends PathfinderMob {
    public CockroachLarvaEntity(EntityType<CockroachLarvaEntity> type, Level world) {
        super(type, world);
    }

    protected void m_8099_() {
    }
}
