// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.EntityReceiptEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityReceiptEntity extends PathfinderMob {
    public static final EntityDataAccessor<Integer> DATA_mode =
            SynchedEntityData.m_135353_(EntityReceiptEntity.class, EntityDataSerializers.f_135028_);

    public EntityReceiptEntity(EntityType<EntityReceiptEntity> type, Level world) {
        super(type, world);
    }

    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(DATA_mode, 0);
    }
}
