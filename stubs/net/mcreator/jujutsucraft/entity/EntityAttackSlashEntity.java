// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityAttackSlashEntity extends PathfinderMob {
    public static final EntityDataAccessor<String> DATA_texture =
            SynchedEntityData.m_135353_(EntityAttackSlashEntity.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<String> DATA_animation =
            SynchedEntityData.m_135353_(EntityAttackSlashEntity.class, EntityDataSerializers.f_135030_);

    public EntityAttackSlashEntity(EntityType<EntityAttackSlashEntity> type, Level world) {
        super(type, world);
    }

    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(DATA_texture, "clear");
        this.m_20088_().m_135372_(DATA_animation, "empty");
    }

    public void setTexture(String texture) {
        this.m_20088_().m_135381_(DATA_texture, texture);
    }

    public String getTexture() {
        return this.m_20088_().m_135370_(DATA_texture);
    }

    public String getSyncedAnimation() {
        return this.m_20088_().m_135370_(DATA_animation);
    }
}
