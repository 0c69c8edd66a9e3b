package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Domain expansion clock. The domain effect runs for the configured duration, while the native
 * procedures time their steps on a fixed 1200-tick clock by reading the effect's remaining
 * duration. The effect instances handed to them here carry a duration on that native clock:
 * counted from the ticks elapsed since the domain started, or scaled from the real remaining time
 * for threshold checks.
 */
final class DEElapsedTicks {
    static final int NATIVE_DOMAIN_DURATION = 1200;

    private DEElapsedTicks() {
    }

    static void tick(@Nullable Entity entity) {
        if (entity != null) {
            EntityPersistentData.set(entity, DomainEntityData.DE_ELAPSED_TICKS, get(entity) + 1.0D);
        }
    }

    static void reset(@Nullable Entity entity) {
        if (entity != null) {
            EntityPersistentData.set(entity, DomainEntityData.DE_ELAPSED_TICKS, 0.0D);
        }
    }

    static void clear(@Nullable Entity entity) {
        EntityPersistentData.clear(entity, DomainEntityData.DE_ELAPSED_TICKS);
    }

    static double get(@Nullable Entity entity) {
        return entity == null ? 0.0D : EntityPersistentData.get(entity, DomainEntityData.DE_ELAPSED_TICKS);
    }

    static MobEffectInstance getEffectWithCountDuration(LivingEntity entity, MobEffect effect) {
        return getEffectWithCountDuration(entity, effect, entity == null ? null : entity.m_21124_(effect));
    }

    /**
     * Native clock counted down from the elapsed ticks. A missing effect stays missing.
     */
    static MobEffectInstance getEffectWithCountDuration(LivingEntity entity, MobEffect effect,
            @Nullable MobEffectInstance originalEffectInstance) {
        if (originalEffectInstance == null || entity == null) {
            return originalEffectInstance;
        }
        int duration = (int) Math.max(0L, Math.round(NATIVE_DOMAIN_DURATION - get(entity)));
        return withDuration(originalEffectInstance, duration);
    }

    static MobEffectInstance getEffectWithClashDuration(LivingEntity entity, MobEffect effect) {
        return getEffectWithClashDuration(entity, effect, entity == null ? null : entity.m_21124_(effect));
    }

    /**
     * Like the count duration, but a clash never reads the domain as already over while its
     * effect is still present.
     */
    static MobEffectInstance getEffectWithClashDuration(LivingEntity entity, MobEffect effect,
            @Nullable MobEffectInstance originalEffectInstance) {
        MobEffectInstance counted = getEffectWithCountDuration(entity, effect, originalEffectInstance);
        if (counted == null || counted == originalEffectInstance) {
            return counted;
        }
        return counted.m_19557_() > 0 ? counted : withDuration(counted, 1);
    }

    static MobEffectInstance getEffectWithThresholdDuration(LivingEntity entity, MobEffect effect) {
        return getEffectWithThresholdDuration(entity, effect, entity == null ? null : entity.m_21124_(effect));
    }

    /**
     * The real remaining time scaled onto the native clock, so fractions of the whole duration
     * keep their meaning whatever duration is configured.
     */
    static MobEffectInstance getEffectWithThresholdDuration(LivingEntity entity, MobEffect effect,
            @Nullable MobEffectInstance originalEffectInstance) {
        if (originalEffectInstance == null || !isDomainExpansion(originalEffectInstance)) {
            return originalEffectInstance;
        }
        int configured = DomainExpansionDurationConfig.getDomainExpansionDuration();
        if (configured <= 0 || configured == NATIVE_DOMAIN_DURATION) {
            return originalEffectInstance;
        }
        long scaled = Math.round((double) originalEffectInstance.m_19557_() * NATIVE_DOMAIN_DURATION / configured);
        return withDuration(originalEffectInstance, (int) Math.min(Integer.MAX_VALUE, scaled));
    }

    /**
     * A domain expansion effect given with the native duration is stretched to the configured
     * one. Any other effect is returned unchanged.
     */
    static MobEffectInstance normalizeDuration(MobEffectInstance effect) {
        if (effect == null || !isDomainExpansion(effect) || effect.m_19557_() != NATIVE_DOMAIN_DURATION) {
            return effect;
        }
        int configured = DomainExpansionDurationConfig.getDomainExpansionDuration();
        return configured > 0 ? withDuration(effect, configured) : effect;
    }

    static boolean addEffectWithNormalizedDuration(LivingEntity entity, MobEffectInstance effect) {
        return entity != null && effect != null && entity.m_7292_(normalizeDuration(effect));
    }

    /**
     * A running domain expansion is not refreshed by a second application; anything else is added
     * with its duration normalized.
     */
    static boolean addEffectUnlessDomainExtension(LivingEntity entity, MobEffectInstance effect) {
        if (entity == null || effect == null) {
            return false;
        }
        if (isDomainExpansion(effect) && entity.m_21023_(effect.m_19544_())) {
            return false;
        }
        return entity.m_7292_(normalizeDuration(effect));
    }

    private static boolean isDomainExpansion(MobEffectInstance effect) {
        return effect.m_19544_() == JjcEffects.get(JjcEffect.DOMAIN_EXPANSION);
    }

    private static MobEffectInstance withDuration(MobEffectInstance source, int duration) {
        return new MobEffectInstance(source.m_19544_(), duration, source.m_19564_(), source.m_19571_(),
                source.m_19572_(), source.m_19575_());
    }
}
