/*
 * Bridges the cursed tools adapter to the twinned body and soul services. Held-item bonus rules
 * are checked together with whether the current combat pass is an extra-arm attack. The extra
 * right weapon is taken from the effective main-hand resolution, and a processed stack is written
 * back to the right extra hand.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.activation.TechniqueHeldItemRules;
import com.miravio.jja.jujutsu.soul.SoulObservationService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatPassContext;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHands;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class CursedToolsAbilityAdapterSupport {
    private CursedToolsAbilityAdapterSupport() {
    }

    static boolean shouldDisableHeldItemDamageBonus(Entity entity) {
        return TechniqueHeldItemRules.shouldDisableHeldItemDamageBonus(
                entity,
                TwinnedBodyCombatPassContext.isExtraArmAttack()
        );
    }

    static ItemStack resolveExtraRightWeapon(Player player) {
        // Only a weapon-effect candidate whose source is the extra right hand counts; a candidate
        // from any other source, or none at all, yields the empty stack.
        return TwinnedBodyEffectiveMainHandService.resolve(
                        player,
                        TwinnedBodyEffectiveMainHandService::isWeaponEffectCandidate
                )
                .filter(item -> item.source() == TwinnedBodyEffectiveMainHandService.Source.EXTRA_RIGHT)
                .map(TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem::stack)
                .orElse(ItemStack.f_41583_);
    }

    static void storeExtraRightWeapon(Player player, ItemStack stack) {
        TwinnedBodyExtraHands.set(player, TwinnedBodyExtraHand.RIGHT, stack);
    }

    static boolean isObservedSplitSoulKatanaAttack(Entity entity) {
        return SoulObservationService.isObservedSplitSoulKatanaAttack(entity);
    }
}
