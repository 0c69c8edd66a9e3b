/*
 * Picks which hand a combat action uses and which item that hand holds. The primary hand is the
 * main hand. The echo hand is the extra right hand when the extra-hand combat service allows it,
 * and an empty result otherwise. The current hand comes from an active combat pass context when
 * one exists, falling back to the primary hand. mutableStackFor maps a resolved hand onto a stack
 * held by the entity itself.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodyCombatHandResolver {
    private TwinnedBodyCombatHandResolver() {
    }

    public static TwinnedBodyResolvedHand resolvePrimaryCombatHand(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            return new TwinnedBodyResolvedHand(
                    TwinnedBodyHandSource.MAIN_HAND,
                    PlayerHandState.resolveUsableMainHandItem(livingEntity)
            );
        }
        // Null or non-living entities get an empty main-hand result rather than null.
        return TwinnedBodyResolvedHand.empty(TwinnedBodyHandSource.MAIN_HAND);
    }

    public static TwinnedBodyResolvedHand resolveEchoCombatHand(@Nullable Entity entity) {
        // The source stays EXTRA_RIGHT even when the arm is refused, so callers can still tell
        // which hand was tried.
        if (!TwinnedBodyExtraHandCombatService.canUseExtraRightAttackArm(entity)) {
            return TwinnedBodyResolvedHand.empty(TwinnedBodyHandSource.EXTRA_RIGHT);
        }
        return new TwinnedBodyResolvedHand(
                TwinnedBodyHandSource.EXTRA_RIGHT,
                TwinnedBodyExtraHandCombatService.resolveUsableExtraRightAttackItem(entity)
        );
    }

    public static TwinnedBodyResolvedHand resolveCurrentCombatHand(@Nullable Entity entity) {
        if (TwinnedBodyCombatPassContext.hasContext()) {
            return TwinnedBodyCombatPassContext.currentHand();
        }
        return resolvePrimaryCombatHand(entity);
    }

    static ItemStack mutableStackFor(@Nullable LivingEntity livingEntity, TwinnedBodyResolvedHand resolvedHand) {
        if (livingEntity == null || resolvedHand == null) {
            return ItemStack.f_41583_;
        }
        // Each extra source maps onto a real hand of the entity: EXTRA_RIGHT gives the main-hand
        // stack and EXTRA_LEFT gives the off-hand stack.
        return switch (resolvedHand.source()) {
            case MAIN_HAND -> livingEntity.m_21205_();
            case OFF_HAND -> livingEntity.m_21206_();
            case EXTRA_RIGHT -> livingEntity.m_21205_();
            case EXTRA_LEFT -> livingEntity.m_21206_();
        };
    }
}
