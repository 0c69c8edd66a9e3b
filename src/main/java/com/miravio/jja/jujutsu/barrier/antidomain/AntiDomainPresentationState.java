/*
 * Writes which presentation an entity shows into AntiDomainStateRepository and keeps the second
 * animation attribute in step with Hollow Wicker Basket activity. All latch overloads funnel into
 * the presentation overload, which maps null to NONE and stores its id. Clear stores NONE's id
 * directly.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import com.miravio.jja.jujutsu.barrier.antidomain.state.AntiDomainStateRepository;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class AntiDomainPresentationState {
    private AntiDomainPresentationState() {
    }

    public static void normalizeHollowWickerBasketAnimation(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        AttributeInstance animationAttribute = living.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_2));
        if (animationAttribute != null) {
            // Base value becomes 1.0 while a Hollow Wicker Basket is active and 0.0 otherwise;
            // entities lacking the attribute are left alone.
            animationAttribute.m_22100_(AntiDomainTechniqueQuery.hasActiveHollowWickerBasket(entity) ? 1.0 : 0.0);
        }
    }

    public static void latch(Entity entity) {
        // The presentation is resolved from the entity's current selection at the moment of the
        // call.
        latch(entity, AntiDomainTechniqueQuery.resolveSelectionPresentation(
                AntiDomainTechniqueQuery.getCurrentSelection(entity)));
    }

    public static void latch(Entity entity, AntiDomainPresentation presentation) {
        // A null entity makes this a no-op rather than a repository write.
        if (entity != null) {
            AntiDomainPresentation resolved = presentation == null ? AntiDomainPresentation.NONE : presentation;
            AntiDomainStateRepository.setActivePresentation(entity, resolved.id());
        }
    }

    public static void latch(Entity entity, AntiDomainTechniqueOption option) {
        // Falling Blossom Emotion leaves whatever presentation is already stored untouched instead
        // of latching a new one.
        if (option == AntiDomainTechniqueOption.FALLING_BLOSSOM_EMOTION) {
            return;
        }
        latch(entity, AntiDomainTechniqueQuery.resolveSelectionPresentation(option));
    }

    public static void clear(Entity entity) {
        if (entity != null) {
            AntiDomainStateRepository.setActivePresentation(entity, AntiDomainPresentation.NONE.id());
        }
    }
}
