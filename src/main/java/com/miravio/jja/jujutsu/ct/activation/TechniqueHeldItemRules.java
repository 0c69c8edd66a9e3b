/*
 * Both penalty overloads end in resolvePenalty, which reads the restriction setting and then the
 * PlayerHandStateRules classification of one stack. The damage-bonus checks use PlayerHandState's
 * usable main-hand item. hasActiveSlashHeldItemDamageBonus first calls
 * shouldDisableHeldItemDamageBonus as a gate. Entities that are not living get NONE or false.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.combat.hand.HandItemState;
import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.jujutsu.ct.CursedTechniqueSettings;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyResolvedHand;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Held-item rules for techniques: a weapon in the attacking hand lowers the black flash chance
 * (blunt halves it, slash disables it) while the held-item restriction is on.
 */
public final class TechniqueHeldItemRules {
    private TechniqueHeldItemRules() {
    }

    public static HeldItemBfPenalty resolveBlackFlashPenalty(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return HeldItemBfPenalty.NONE;
        }
        return resolvePenalty(living, PlayerHandState.resolveUsableMainHandItem(living));
    }

    public static HeldItemBfPenalty resolveBlackFlashPenalty(@Nullable Entity entity, @Nullable TwinnedBodyResolvedHand hand) {
        if (!(entity instanceof LivingEntity living)) {
            return HeldItemBfPenalty.NONE;
        }
        // With a null hand the usable main-hand item is judged; with a given hand its snapshot is
        // judged instead, so the penalty follows that hand's own stack.
        return hand == null ? resolveBlackFlashPenalty(entity) : resolvePenalty(living, hand.snapshot());
    }

    /**
     * An extra-arm attack never carries the main hand's weapon bonus; otherwise the bonus is lost
     * when the main arm holding the item cannot be used.
     */
    public static boolean shouldDisableHeldItemDamageBonus(@Nullable Entity entity, boolean extraArmAttack) {
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        if (extraArmAttack) {
            return true;
        }
        // The raw m_21205_ stack is compared with the usable main-hand stack: the result is true
        // only when m_41619_ is false for the first and true for the second.
        return !living.m_21205_().m_41619_() && PlayerHandState.resolveUsableMainHandItem(living).m_41619_();
    }

    public static boolean hasActiveSlashHeldItemDamageBonus(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity living) || shouldDisableHeldItemDamageBonus(living, false)) {
            return false;
        }
        HandItemState state = classify(living, PlayerHandState.resolveUsableMainHandItem(living));
        // Both flags must hold, so a slash weapon that the classification does not count as
        // meaningful gives no bonus.
        return state.isMeaningfulHeldItem() && state.isSlashWeapon();
    }

    private static HeldItemBfPenalty resolvePenalty(LivingEntity living, @Nullable ItemStack stack) {
        // With the restriction off, a null stack, or a stack whose m_41619_ is true, the result is
        // NONE and no classification is done.
        if (!CursedTechniqueSettings.heldItemRestrictionEnabled() || stack == null || stack.m_41619_()) {
            return HeldItemBfPenalty.NONE;
        }
        HandItemState state = classify(living, stack);
        if (!state.isMeaningfulHeldItem()) {
            return HeldItemBfPenalty.NONE;
        }
        // Every meaningful item that is not a slash weapon counts as BLUNT, not only items the
        // classification marks as blunt.
        return state.isSlashWeapon() ? HeldItemBfPenalty.SLASH : HeldItemBfPenalty.BLUNT;
    }

    private static HandItemState classify(LivingEntity living, ItemStack stack) {
        // Living entities that are not players are classified with a null player.
        return PlayerHandStateRules.classifyHandItem(living instanceof Player player ? player : null, stack);
    }

    public enum HeldItemBfPenalty {
        NONE,
        BLUNT,
        SLASH
    }
}
