/*
 * Lets a few mod interactions take over a player's interaction with an entity. `begin` picks one
 * action up front and pushes a scope onto a per-thread stack. While that scope is innermost and
 * matches the player, target and hand, `beginTargetInput` temporarily empties the hand and sets
 * `m_20260_(false)`. In the same window `resolveTargetResult` forces SUCCESS, and `complete` runs
 * the chosen action. Scopes must close innermost first; closing one out of order throws.
 * `TargetInputScope.close` writes back the saved stack and flag.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaInventoryService;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuVesselLifecycle;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PlayerEntityInteractionAdapter {
    /**
     * Holds one stack per thread so nested interactions each find their own innermost scope; the
     * entry is removed whenever the stack empties.
     */
    private static final ThreadLocal<Deque<InteractionScope>> ACTIVE =
            ThreadLocal.withInitial(ArrayDeque::new);

    private PlayerEntityInteractionAdapter() {
    }

    public static InteractionScope begin(Player player, Entity target, InteractionHand hand) {
        // An action is resolved only for a `ServerPlayer` whose `m_5833_()` is false; any other
        // player gets NONE.
        InteractionAction action = player instanceof ServerPlayer serverPlayer && !player.m_5833_()
                ? resolveAction(serverPlayer, target, hand)
                : InteractionAction.NONE;
        ServerPlayer serverPlayer = player instanceof ServerPlayer value ? value : null;
        // The scope is pushed as active even when the action is NONE, so every `begin` must be
        // paired with `close` or the stack stays unbalanced.
        InteractionScope scope = new InteractionScope(serverPlayer, target, hand, action, true);
        ACTIVE.get().push(scope);
        return scope;
    }

    public static TargetInputScope beginTargetInput(Player player, Entity target, InteractionHand hand) {
        InteractionScope interaction = current();
        // Does nothing unless the innermost scope has an action and matches this exact player,
        // target and hand.
        if (!interaction.matches(player, target, hand)) {
            return TargetInputScope.noop();
        }
        ItemStack retainedStack = player.m_21120_(hand);
        // A stack for which `m_41619_()` is true is saved as the shared `ItemStack.f_41583_`
        // constant.
        if (retainedStack.m_41619_()) {
            retainedStack = ItemStack.f_41583_;
        }
        // The hand item and `m_6144_()` value are saved before being overwritten so that close can
        // restore them.
        boolean retainedShift = player.m_6144_();
        player.m_21008_(hand, ItemStack.f_41583_);
        player.m_20260_(false);
        return new TargetInputScope(player, hand, retainedStack, retainedShift);
    }

    public static InteractionResult resolveTargetResult(
            InteractionResult original,
            Player player,
            Entity target,
            InteractionHand hand
    ) {
        // SUCCESS only while the innermost scope matches, so other entities or hands keep their
        // original result.
        return current().matches(player, target, hand)
                ? InteractionResult.SUCCESS
                : original;
    }

    private static InteractionScope current() {
        Deque<InteractionScope> stack = ACTIVE.get();
        // `ACTIVE.get()` creates the deque on first access, so an empty one is removed again
        // before returning the inactive placeholder.
        if (stack.isEmpty()) {
            ACTIVE.remove();
            return InteractionScope.noop();
        }
        return stack.peek();
    }

    /**
     * Checks run in a fixed priority order and the first match wins. Main hand only: complete
     * takeover, then prepare takeover, then Okkotsu inventory. The Rozetsu item check applies to
     * either hand, using the item currently in that hand.
     */
    private static InteractionAction resolveAction(ServerPlayer player, Entity target, InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND) {
            if (KenjakuBodyTakeoverService.canCompleteTakeoverReadyBody(player, target)) {
                return InteractionAction.KENJAKU_COMPLETE;
            }
            if (KenjakuBodyTakeoverService.canPrepareTakeoverReadyBody(player, target)) {
                return InteractionAction.KENJAKU_PREPARE;
            }
            if (OkkotsuRikaInventoryService.canOpen(player, target)) {
                return InteractionAction.OKKOTSU_INVENTORY;
            }
        }
        return RozetsuVesselLifecycle.canGrantItemTechnique(player, target, player.m_21120_(hand))
                ? InteractionAction.ROZETSU_ITEM
                : InteractionAction.NONE;
    }

    /**
     * Immutable record of one interaction; `active` is false only for the placeholder from `noop`.
     */
    public static final class InteractionScope implements AutoCloseable {
        private final ServerPlayer player;
        private final Entity target;
        private final InteractionHand hand;
        private final InteractionAction action;
        private final boolean active;

        private InteractionScope(
                ServerPlayer player,
                Entity target,
                InteractionHand hand,
                InteractionAction action,
                boolean active
        ) {
            this.player = player;
            this.target = target;
            this.hand = hand;
            this.action = action;
            this.active = active;
        }

        private static InteractionScope noop() {
            return new InteractionScope(null, null, null, InteractionAction.NONE, false);
        }

        /**
         * All three comparisons are by identity, and a NONE action never matches.
         */
        private boolean matches(Player candidate, Entity candidateTarget, InteractionHand candidateHand) {
            return active
                    && action != InteractionAction.NONE
                    && player == candidate
                    && target == candidateTarget
                    && hand == candidateHand;
        }

        /**
         * Runs the action chosen in `begin` without rechecking it; NONE, including the
         * placeholder's, returns `original`. SUCCESS replaces `original` only when the action
         * reports it handled the interaction.
         */
        public InteractionResult complete(InteractionResult original) {
            boolean handled = switch (action) {
                case KENJAKU_COMPLETE -> KenjakuBodyTakeoverService.tryCompleteTakeoverReadyBody(player, target);
                case KENJAKU_PREPARE -> KenjakuBodyTakeoverService.tryPrepareTakeoverReadyBody(player, target);
                case OKKOTSU_INVENTORY -> OkkotsuRikaInventoryService.tryOpen(player, target);
                case ROZETSU_ITEM -> RozetsuVesselLifecycle.tryGrantItemTechnique(
                        player,
                        target,
                        player.m_21120_(hand)
                );
                case NONE -> false;
            };
            return handled ? InteractionResult.SUCCESS : original;
        }

        @Override
        public void close() {
            // The placeholder was never pushed, so closing it must not touch the stack.
            if (!active) {
                return;
            }
            Deque<InteractionScope> stack = ACTIVE.get();
            // Only the innermost scope may close; anything else throws rather than pop another
            // interaction's scope.
            if (stack.isEmpty() || stack.peek() != this) {
                throw new IllegalStateException("Entity interaction scope closed out of order");
            }
            stack.pop();
            if (stack.isEmpty()) {
                ACTIVE.remove();
            }
        }
    }

    /**
     * Saves the hand item and `m_20260_` flag that `beginTargetInput` overrode, so they can be put
     * back when the scope closes.
     */
    public static final class TargetInputScope implements AutoCloseable {
        private final Player player;
        private final InteractionHand hand;
        private final ItemStack retainedStack;
        private final boolean retainedShift;

        private TargetInputScope(
                Player player,
                InteractionHand hand,
                ItemStack retainedStack,
                boolean retainedShift
        ) {
            this.player = player;
            this.hand = hand;
            this.retainedStack = retainedStack;
            this.retainedShift = retainedShift;
        }

        private static TargetInputScope noop() {
            return new TargetInputScope(null, null, null, false);
        }

        @Override
        public void close() {
            // The no-op scope has null fields, so closing it changes nothing.
            if (player == null || hand == null || retainedStack == null) {
                return;
            }
            player.m_21008_(hand, retainedStack);
            player.m_20260_(retainedShift);
        }
    }

    /**
     * The action `begin` chose for this interaction; NONE means no takeover, so `matches` rejects
     * it and `complete` returns the original result.
     */
    private enum InteractionAction {
        NONE,
        KENJAKU_COMPLETE,
        KENJAKU_PREPARE,
        OKKOTSU_INVENTORY,
        ROZETSU_ITEM
    }
}
