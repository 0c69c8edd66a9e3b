// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.NueEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class NueEntity extends PathfinderMob {
    public NueEntity(EntityType<NueEntity> type, Level world) {
        super(type, world);
    }

    /** JJC's flying attack goal is the anonymous NueEntity$1 (the mod's mixin changes its m_8037_ tick). */
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new Goal() {
            @Override
            public boolean m_8036_() {
                return NueEntity.this.m_5448_() != null;
            }

            @Override
            public void m_8037_() {
            }
        });
    }
}
