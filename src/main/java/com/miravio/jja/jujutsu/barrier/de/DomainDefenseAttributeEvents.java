/*
 * Three Forge event handlers watch living entities for an effect being added, removed or expiring.
 * When that effect is the simple domain one, each handler passes the entity to
 * DomainDefenseAttributeService.sync, which returns at once on the client side. Any other effect
 * is ignored.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Resyncs the domain defense attribute whenever a simple domain effect comes or goes.
 */
public final class DomainDefenseAttributeEvents {
    private DomainDefenseAttributeEvents() {
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        syncIfSimpleDomain(event.getEntity(), event.getEffectInstance());
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        // Removal is matched on the effect type the event reports, not on an effect instance.
        if (event.getEffect() == JjcEffects.get(JjcEffect.SIMPLE_DOMAIN)) {
            DomainDefenseAttributeService.sync(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        syncIfSimpleDomain(event.getEntity(), event.getEffectInstance());
    }

    private static void syncIfSimpleDomain(LivingEntity entity, MobEffectInstance instance) {
        MobEffect simpleDomain = JjcEffects.get(JjcEffect.SIMPLE_DOMAIN);
        // A null instance is skipped rather than treated as a match.
        if (instance != null && instance.m_19544_() == simpleDomain) {
            DomainDefenseAttributeService.sync(entity);
        }
    }
}
