package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainPresentationState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Keeps the animation attribute that shows a domain defense (simple domain or hollow wicker
 * basket) in step with the defense the entity actually has up.
 */
public final class DomainDefenseAttributeService {
    private DomainDefenseAttributeService() {
    }

    public static void sync(@Nullable LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        AntiDomainPresentationState.normalizeHollowWickerBasketAnimation(entity);
    }
}
