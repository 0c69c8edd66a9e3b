// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.RedEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class RedEntity extends PathfinderMob {
    public static final EntityDataAccessor<Boolean> DATA_flag_start =
            SynchedEntityData.m_135353_(RedEntity.class, EntityDataSerializers.f_135035_);

    public RedEntity(EntityType<RedEntity> type, Level world) {
        super(type, world);
    }

    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(DATA_flag_start, false);
    }
}
