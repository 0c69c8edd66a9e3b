package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shadow immersion: an owner sunk into its own shadow. While the head is under the shadow surface
 * the owner cannot be hurt by anything that cannot bypass Infinity.
 */
public final class MegumiShadowImmersionService {
    private MegumiShadowImmersionService() {
    }

    public static boolean isShadowImmersionActive(@Nullable Entity entity) {
        return entity instanceof LivingEntity living
                && living.m_6084_()
                && EntityPersistentData.get(living, MegumiEntityData.SHADOW_SUBMERGED)
                && MegumiShadowCollision.isEntityInsideOwnedShadow(living.m_9236_(), living, living.m_20148_());
    }

    public static boolean isShadowInvulnerable(@Nullable Entity entity) {
        return isShadowImmersionActive(entity) && MegumiShadowCollision.isHeadInsideShadow((LivingEntity) entity);
    }
}
