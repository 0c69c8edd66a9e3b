// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 damageSourcePosition) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 damageSourcePosition) {
        this(type, null, null, damageSourcePosition);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    public Holder<DamageType> m_269150_() {
        return this.type;
    }

    public DamageType m_269415_() {
        return this.type == null ? null : this.type.m_203334_();
    }

    /**
     * A null type gives "generic" here, where Minecraft reads the type's message id directly.
     */
    public String m_19385_() {
        DamageType value = this.m_269415_();
        return value == null ? "generic" : value.f_268677_();
    }

    public float m_19377_() {
        DamageType value = this.m_269415_();
        return value == null ? 0.0F : value.f_268642_();
    }

    public Entity m_7639_() {
        return this.causingEntity;
    }

    public Entity m_7640_() {
        return this.directEntity;
    }

    public Vec3 m_7270_() {
        if (this.damageSourcePosition != null) {
            return this.damageSourcePosition;
        }
        return this.directEntity == null ? null : this.directEntity.m_20182_();
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return this.type != null && this.type.m_203656_(tag);
    }

    /**
     * Besides Holder.is, a key also matches here when its location equals the holder's own key
     * location; Minecraft's check is Holder.is alone.
     */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        if (this.type == null || key == null) {
            return false;
        }
        return this.type.m_203565_(key)
                || this.type.m_203543_().map(own -> own.m_135782_().equals(key.m_135782_())).orElse(false);
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.m_19385_() + ")";
    }
}
