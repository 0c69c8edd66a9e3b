// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.GojoSatoruSchoolDaysEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class GojoSatoruSchoolDaysEntity extends PathfinderMob {
    public static final EntityDataAccessor<Boolean> DATA_dying =
            SynchedEntityData.m_135353_(GojoSatoruSchoolDaysEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> DATA_awaking =
            SynchedEntityData.m_135353_(GojoSatoruSchoolDaysEntity.class, EntityDataSerializers.f_135035_);

    public GojoSatoruSchoolDaysEntity(EntityType<GojoSatoruSchoolDaysEntity> type, Level world) {
        super(type, world);
    }

    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(DATA_dying, false);
        this.m_20088_().m_135372_(DATA_awaking, false);
    }
}
