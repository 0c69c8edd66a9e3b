package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * An owner fighting inside its own domain expansion hits harder.
 */
public final class DomainExpansionDamageBoost {
    public static final double MULTIPLIER = 1.2;

    private DomainExpansionDamageBoost() {
    }

    /**
     * 1.0 unless the entity has the domain expansion effect and stands inside its own domain.
     */
    public static double resolveMultiplier(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !living.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))) {
            return 1.0;
        }
        return DomainContainmentService.containsOwner(entity) ? MULTIPLIER : 1.0;
    }
}
