package com.miravio.jja.jujutsu.barrier.sd;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainQuery;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Kusakabe's simple domain stance roots him with a hidden slowness. Its end is recorded as an
 * absolute tick; once the stance is over and no simple domain of his own is up, a slowness left
 * behind is lifted.
 */
public final class KusakabeSimpleDomainAnimationService {
    private KusakabeSimpleDomainAnimationService() {
    }

    /**
     * The stance slowness is the one applied without particles.
     */
    public static boolean isTrackedSlowness(@Nullable MobEffectInstance effect) {
        return effect != null && effect.m_19544_() == MobEffects.f_19597_ && !effect.m_19572_();
    }

    public static void onTrackedSlownessApplied(@Nullable Entity entity, @Nullable MobEffectInstance effect) {
        if (entity == null || effect == null) {
            return;
        }
        long expireTick = entity.m_9236_().m_46467_() + Math.max(effect.m_19557_(), 0);
        EntityPersistentData.set(entity, DomainEntityData.KUSAKABE_SD_SLOWNESS_EXPIRE_TICK, expireTick);
    }

    public static void onTechniqueTickFinished(@Nullable Entity entity) {
        if (entity == null || !EntityPersistentData.contains(entity, DomainEntityData.KUSAKABE_SD_SLOWNESS_EXPIRE_TICK)) {
            return;
        }
        long expireTick = EntityPersistentData.get(entity, DomainEntityData.KUSAKABE_SD_SLOWNESS_EXPIRE_TICK);
        if (entity.m_9236_().m_46467_() < expireTick || AntiDomainQuery.hasOwnedSimpleDomain(entity)) {
            return;
        }
        EntityPersistentData.clear(entity, DomainEntityData.KUSAKABE_SD_SLOWNESS_EXPIRE_TICK);
        if (entity instanceof LivingEntity living && isTrackedSlowness(living.m_21124_(MobEffects.f_19597_))) {
            living.m_21195_(MobEffects.f_19597_);
        }
    }
}
