/*
 * Computes the damage multiplier from an entity's simple domain. It yields 1.1 only when the
 * entity has the simple-domain effect at amplifier above zero and owns an active simple domain;
 * every other case yields 1.0.
 */
package com.miravio.jja.feature.jja.domain.sd;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SimpleDomainDamageBoost {
    public static final double MULTIPLIER = 1.1D;

    private SimpleDomainDamageBoost() {
    }

    public static double resolveMultiplier(Entity source) {
        if (!(source instanceof LivingEntity living)) {
            return 1.0D;
        }

        // A missing effect passes -1 as the amplifier, so the amplifier check fails even if the
        // ownership check would pass.
        MobEffectInstance simpleDomain = living.m_21124_(JujutsucraftModMobEffects.SIMPLE_DOMAIN.get());
        return resolveMultiplier(
                simpleDomain != null,
                simpleDomain != null ? simpleDomain.m_19564_() : -1,
                AntiDomainTechniqueService.hasSelfOwnedActiveSimpleDomain(source)
        );
    }

    // Treats having the effect as owning an active simple domain.
    static double resolveMultiplier(boolean hasSimpleDomainEffect, int amplifier) {
        return resolveMultiplier(hasSimpleDomainEffect, amplifier, hasSimpleDomainEffect);
    }

    /**
     * The amplifier must be strictly positive. Amplifier 0, the level that grantNearbyProtection
     * hands to bystanders, never earns the 1.1 boost. For example, (true, 0, true) gives 1.0 and
     * (true, 2, true) gives 1.1.
     */
    static double resolveMultiplier(boolean hasSimpleDomainEffect, int amplifier, boolean selfOwnedActiveSimpleDomain) {
        return hasSimpleDomainEffect && amplifier > 0 && selfOwnedActiveSimpleDomain ? MULTIPLIER : 1.0D;
    }
}
