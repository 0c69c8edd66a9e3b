/*
 * Picks the stack that should count as the main hand for an item check, returning it with the hand
 * it came from. When a Twinned Body combat pass context is active, only the hand resolved for that
 * pass is considered. Otherwise the usable main hand is tried first, then the usable extra right
 * hand. Both the enum and the record report where the stack came from, and hurtMatching uses this
 * to write extra-right damage back into the persistent extra-hand state.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandState;
import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandStateRules;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Twinned Body 双武器逻辑的统一取件入口。
 */
public final class TwinnedBodyEffectiveMainHandService {
    private TwinnedBodyEffectiveMainHandService() {
    }

    /**
     * True when resolve finds a matching stack, so it follows the same combat-pass and
     * main-then-extra-right order.
     */
    public static boolean hasMatching(@Nullable Entity entity, Predicate<ItemStack> predicate) {
        return resolve(entity, predicate).isPresent();
    }

    public static ItemStack resolveItem(@Nullable Entity entity, Predicate<ItemStack> predicate) {
        // Gives the empty stack when nothing matches, never null.
        return resolve(entity, predicate).map(EffectiveMainHandItem::stack).orElse(ItemStack.f_41583_);
    }

    /**
     * Either swaps in the effective stack or returns the caller's original. Outside a combat pass,
     * a matching main hand wins, then a matching extra right. If neither matches, an original that
     * itself matches is suppressed as the empty stack, because only the effective hand may satisfy
     * the check. An original that does not match is passed through unchanged.
     */
    public static ItemStack resolveOrOriginal(@Nullable LivingEntity livingEntity, ItemStack original, Predicate<ItemStack> predicate) {
        if (TwinnedBodyCombatPassContext.hasContext()) {
            TwinnedBodyResolvedHand resolved = TwinnedBodyCombatHandResolver.resolveCurrentCombatHand(livingEntity);
            // The resolved hand does not match. Example: the original matches but the resolved
            // snapshot does not, so the result is the empty stack.
            if (!matches(resolved.snapshot(), predicate)) {
                return matches(original, predicate) ? ItemStack.f_41583_ : original;
            }
            // The main hand keeps the caller's original stack. Other sources return a copy of the
            // snapshot, not the stored stack.
            return resolved.source() == TwinnedBodyHandSource.MAIN_HAND ? original : resolved.copySnapshot();
        }
        ItemStack mainHand = PlayerHandState.resolveUsableMainHandItem(livingEntity);
        if (matches(mainHand, predicate)) {
            return mainHand;
        }
        ItemStack extraRight = resolveUsableExtraRight(livingEntity, predicate);
        if (!extraRight.m_41619_()) {
            return extraRight;
        }
        return matches(original, predicate) ? ItemStack.f_41583_ : original;
    }

    /**
     * Empty for a null or non-living entity or a null predicate, before any hand is looked at.
     */
    public static Optional<EffectiveMainHandItem> resolve(@Nullable Entity entity, Predicate<ItemStack> predicate) {
        if (!(entity instanceof LivingEntity livingEntity) || predicate == null) {
            return Optional.empty();
        }
        if (TwinnedBodyCombatPassContext.hasContext()) {
            return resolveForCombatPass(livingEntity, predicate);
        }
        ItemStack mainHand = PlayerHandState.resolveUsableMainHandItem(livingEntity);
        if (matches(mainHand, predicate)) {
            return Optional.of(new EffectiveMainHandItem(mainHand, TwinnedBodyHandSource.MAIN_HAND));
        }
        ItemStack extraRight = resolveUsableExtraRight(livingEntity, predicate);
        if (!extraRight.m_41619_()) {
            return Optional.of(new EffectiveMainHandItem(extraRight, TwinnedBodyHandSource.EXTRA_RIGHT));
        }
        return Optional.empty();
    }

    /**
     * The predicate is tested on the snapshot, but the stack returned is the mutable one from
     * mutableStackFor, so changes made by callers reach the real hand.
     */
    private static Optional<EffectiveMainHandItem> resolveForCombatPass(LivingEntity livingEntity, Predicate<ItemStack> predicate) {
        TwinnedBodyResolvedHand resolved = TwinnedBodyCombatHandResolver.resolveCurrentCombatHand(livingEntity);
        if (!matches(resolved.snapshot(), predicate)) {
            return Optional.empty();
        }
        ItemStack stack = TwinnedBodyCombatHandResolver.mutableStackFor(livingEntity, resolved);
        return Optional.of(new EffectiveMainHandItem(stack, resolved.source()));
    }

    /**
     * Applies durability damage to the resolved stack, broadcasting a main-hand break event if it
     * breaks. Returns false, with nothing damaged, when no hand matches.
     */
    public static boolean hurtMatching(Player player, Predicate<ItemStack> predicate, int amount) {
        Optional<EffectiveMainHandItem> resolved = resolve(player, predicate);
        if (resolved.isEmpty()) {
            return false;
        }
        EffectiveMainHandItem item = resolved.get();
        item.stack().m_41622_(amount, player, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        // The damaged extra-right stack is written back through set, which stores it and syncs it
        // to the client on the server.
        if (item.handSource() == TwinnedBodyHandSource.EXTRA_RIGHT) {
            TwinnedBodyExtraHandInventoryService.set(player, TwinnedBodyExtraHand.RIGHT, item.stack());
        }
        return true;
    }

    /**
     * Re-sets the extra right stack to itself only to push a sync. This is skipped for
     * non-players, when the extra right hand cannot be used, or when it is empty.
     */
    public static void syncExtraRightIfPresent(@Nullable Entity entity) {
        if (!(entity instanceof Player player) || !TwinnedBodyExtraHandCombatService.canUseExtraHand(player, TwinnedBodyExtraHand.RIGHT)) {
            return;
        }
        ItemStack extraRight = TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.RIGHT);
        if (!extraRight.m_41619_()) {
            TwinnedBodyExtraHandInventoryService.set(player, TwinnedBodyExtraHand.RIGHT, extraRight);
        }
    }

    /**
     * True only for the two listed Jujutsucraft items; null and empty stacks give false.
     */
    public static boolean isInfinityBypassTool(ItemStack stack) {
        return stack != null && !stack.m_41619_()
                && (stack.m_41720_() == JujutsucraftModItems.INVERTED_SPEAR_OF_HEAVEN.get()
                || stack.m_41720_() == JujutsucraftModItems.BLACK_ROPE.get());
    }

    public static boolean isWeaponEffectCandidate(ItemStack stack) {
        return stack != null && !stack.m_41619_() && PlayerHandStateRules.isGuardEligibleWeapon(stack);
    }

    /**
     * Returns the empty stack unless the usable extra right hand holds a matching stack.
     */
    private static ItemStack resolveUsableExtraRight(Entity entity, Predicate<ItemStack> predicate) {
        ItemStack extraRight = TwinnedBodyExtraHandCombatService.resolveUsableExtraHandItem(entity, TwinnedBodyExtraHand.RIGHT);
        return matches(extraRight, predicate) ? extraRight : ItemStack.f_41583_;
    }

    /**
     * Null-safe test: null, empty, or a null predicate all count as no match.
     */
    private static boolean matches(ItemStack stack, Predicate<ItemStack> predicate) {
        return stack != null && !stack.m_41619_() && predicate != null && predicate.test(stack);
    }

    public enum Source {
        MAIN_HAND,
        EXTRA_RIGHT;

        /**
         * Any source other than EXTRA_RIGHT maps to MAIN_HAND.
         */
        private static Source from(TwinnedBodyHandSource handSource) {
            return handSource == TwinnedBodyHandSource.EXTRA_RIGHT ? EXTRA_RIGHT : MAIN_HAND;
        }
    }

    public record EffectiveMainHandItem(ItemStack stack, TwinnedBodyHandSource handSource) {
        public Source source() {
            return Source.from(this.handSource);
        }
    }
}
