package com.miravio.jja.jujutsu.barrier.antidomain;

import com.miravio.jja.jujutsu.barrier.antidomain.state.AntiDomainStateRepository;
import com.miravio.jja.jujutsu.barrier.hwb.HollowWickerBasketProgression;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Reads what an entity's anti-domain is and how it shows. An owned simple domain is the simple
 * domain effect above amplifier 0 (shared protection copies sit at 0); it is a hollow wicker
 * basket when the latched presentation says so.
 */
public final class AntiDomainTechniqueQuery {
    /** Largest simple domain radius, in blocks. */
    static final double MAX_SIMPLE_DOMAIN_RADIUS = 16.0D;

    private AntiDomainTechniqueQuery() {
    }

    public static AntiDomainTechniqueOption getCurrentSelection(@Nullable Entity entity) {
        return entity == null ? AntiDomainTechniqueOption.NONE : AntiDomainSelectionQuery.resolve(entity);
    }

    /**
     * Enabled by state, or earned through the mastery advancement on the server.
     */
    public static boolean canUseHollowWickerBasket(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        return AntiDomainStateRepository.hollowWickerBasketEnabled(entity)
                || entity instanceof ServerPlayer player
                && PlayerAdvancementService.has(player, HollowWickerBasketProgression.MASTERY_ID);
    }

    public static boolean hasOwnedSimpleDomain(@Nullable Entity entity) {
        MobEffectInstance effect = simpleDomain(entity);
        return effect != null && effect.m_19564_() > 0;
    }

    public static boolean hasActiveHollowWickerBasket(@Nullable Entity entity) {
        return hasOwnedSimpleDomain(entity)
                && AntiDomainPresentation.fromId(AntiDomainStateRepository.activePresentation(entity))
                        == AntiDomainPresentation.HOLLOW_WICKER_BASKET;
    }

    /**
     * An owned simple domain that is not a hollow wicker basket.
     */
    public static boolean hasSelfOwnedActiveSimpleDomain(@Nullable Entity entity) {
        return hasOwnedSimpleDomain(entity) && !hasActiveHollowWickerBasket(entity);
    }

    /**
     * A counter anti-domain keeps its effects while the entity holds any anti-domain of its own.
     */
    public static boolean shouldPreserveCounterAntiDomainEffects(@Nullable Entity entity) {
        return hasOwnedSimpleDomain(entity);
    }

    /**
     * A hollow wicker basket does not produce the effects a simple domain derives.
     */
    public static boolean shouldSuppressSimpleDomainDerivedEffects(@Nullable Entity entity) {
        return hasActiveHollowWickerBasket(entity);
    }

    /**
     * A hollow wicker basket keeps to its user: no ring, no shared protection, no area.
     */
    public static boolean shouldSuppressActivePlayerEffects(@Nullable Entity entity) {
        return hasActiveHollowWickerBasket(entity);
    }

    /**
     * A selected hollow wicker basket always shows as one and a selected simple domain never
     * does; with any other selection the native decision stands.
     */
    public static boolean shouldUseHwbVisual(@Nullable Entity entity, boolean original) {
        AntiDomainTechniqueOption selection = getCurrentSelection(entity);
        if (selection == AntiDomainTechniqueOption.HOLLOW_WICKER_BASKET) {
            return canUseHollowWickerBasket(entity);
        }
        return selection != AntiDomainTechniqueOption.SIMPLE_DOMAIN && original;
    }

    /**
     * While an anti-domain is up its latched presentation decides; otherwise the native decision.
     */
    public static boolean shouldUseActiveHwbVisual(@Nullable Entity entity, boolean original) {
        if (!hasOwnedSimpleDomain(entity)) {
            return original;
        }
        return hasActiveHollowWickerBasket(entity);
    }

    public static double capSimpleDomainRadius(double radiusBeforeCap) {
        return Math.min(radiusBeforeCap, MAX_SIMPLE_DOMAIN_RADIUS);
    }

    public static AntiDomainPresentation resolveSelectionPresentation(@Nullable AntiDomainTechniqueOption option) {
        if (option == null) {
            return AntiDomainPresentation.NONE;
        }
        return switch (option) {
            case SIMPLE_DOMAIN -> AntiDomainPresentation.SIMPLE_DOMAIN;
            case HOLLOW_WICKER_BASKET -> AntiDomainPresentation.HOLLOW_WICKER_BASKET;
            case NONE, FALLING_BLOSSOM_EMOTION -> AntiDomainPresentation.NONE;
        };
    }

    /**
     * What a witness sees: the latched presentation while an anti-domain is up, NONE otherwise.
     */
    public static AntiDomainPresentation resolveWitnessPresentation(@Nullable Entity entity) {
        if (!hasOwnedSimpleDomain(entity)) {
            return AntiDomainPresentation.NONE;
        }
        AntiDomainPresentation latched = AntiDomainPresentation.fromId(AntiDomainStateRepository.activePresentation(entity));
        return latched == AntiDomainPresentation.NONE ? AntiDomainPresentation.SIMPLE_DOMAIN : latched;
    }

    @Nullable
    private static MobEffectInstance simpleDomain(@Nullable Entity entity) {
        return entity instanceof LivingEntity living ? living.m_21124_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN)) : null;
    }
}
