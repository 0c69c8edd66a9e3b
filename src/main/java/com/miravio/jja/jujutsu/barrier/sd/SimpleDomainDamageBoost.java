/*
 * Computes an outgoing damage multiplier for simple-domain users. A living entity gets 1.1 only
 * when it has the simple-domain effect at amplifier above zero and AntiDomainTechniqueQuery
 * reports a self-owned active simple domain; any other entity, or any failed check, gives 1.0.
 */
package com.miravio.jja.jujutsu.barrier.sd;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainTechniqueQuery;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SimpleDomainDamageBoost {
    public static final double MULTIPLIER = 1.1;

    private SimpleDomainDamageBoost() {
    }

    public static double resolveMultiplier(Entity entity) {
        if (entity instanceof LivingEntity living) {
            MobEffectInstance effect = living.m_21124_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
            // When the effect is missing, -1 is passed as the amplifier, but the false effect flag
            // already forces 1.0.
            return resolveMultiplier(effect != null, effect != null ? effect.m_19564_() : -1,
                    AntiDomainTechniqueQuery.hasSelfOwnedActiveSimpleDomain(entity));
        }
        return 1.0;
    }

    /**
     * Treats having the effect as owning the domain, so only the effect and its amplifier decide:
     * (true, 1) gives 1.1, while (true, 0) and (false, 5) give 1.0.
     */
    static double resolveMultiplier(boolean hasSimpleDomainEffect, int amplifier) {
        return resolveMultiplier(hasSimpleDomainEffect, amplifier, hasSimpleDomainEffect);
    }

    static double resolveMultiplier(boolean hasSimpleDomainEffect, int amplifier,
            boolean selfOwnedActiveSimpleDomain) {
        // Amplifier 0 never boosts, so entities holding only the shared amplifier-0 effect from
        // SimpleDomainProtectionService get no extra damage.
        return hasSimpleDomainEffect && amplifier > 0 && selfOwnedActiveSimpleDomain ? MULTIPLIER : 1.0;
    }
}
