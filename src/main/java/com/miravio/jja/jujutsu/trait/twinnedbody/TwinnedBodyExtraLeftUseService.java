/*
 * Decides whether an extra hand's item may be used and runs its use action for a fixed set of
 * JjcItems. The client-side checks try RIGHT before LEFT, and a hand qualifies when it holds a
 * listed item that is not on cooldown. The server path in useExtraHand also requires
 * canUseExtraHand and checks the whitelist and cooldown again. It then syncs the use animation and
 * runs the action inside runWithExtraHandAsOnlyHeldItem. The stack that call returns is written
 * back through the inventory service. useExtraHand serves either hand; useExtraLeftHand is only
 * its LEFT shortcut.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.equipment.jjc.JjcItemLogic;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Executes the whitelisted use behavior of items held in an extra hand.
 */
public final class TwinnedBodyExtraLeftUseService {
    private TwinnedBodyExtraLeftUseService() {
    }

    public static boolean canAttemptClientUse(@Nullable Player player) {
        // True when either hand qualifies.
        return resolveClientUseHand(player) != null;
    }

    @Nullable
    public static TwinnedBodyExtraHand resolveClientUseHand(@Nullable Player player) {
        // When both hands qualify, RIGHT is returned.
        if (canAttemptClientUse(player, TwinnedBodyExtraHand.RIGHT)) {
            return TwinnedBodyExtraHand.RIGHT;
        }
        if (canAttemptClientUse(player, TwinnedBodyExtraHand.LEFT)) {
            return TwinnedBodyExtraHand.LEFT;
        }
        return null;
    }

    public static boolean canAttemptClientUse(@Nullable Player player, TwinnedBodyExtraHand hand) {
        if (player == null) {
            return false;
        }
        ItemStack stack = TwinnedBodyExtraHandInventoryService.get(player, hand);
        // The cooldown is looked up by the item type, so any stack of the same item on cooldown
        // blocks use.
        return isWhitelistedCombatUseItem(stack)
                && !player.m_36335_().m_41519_(stack.m_41720_());
    }

    public static void useExtraLeftHand(ServerPlayer player) {
        useExtraHand(player, TwinnedBodyExtraHand.LEFT);
    }

    public static void useExtraHand(ServerPlayer player, TwinnedBodyExtraHand hand) {
        // This hand-usability check is not part of the client checks; only the server path applies
        // it.
        if (player == null || !TwinnedBodyExtraHandCombatService.canUseExtraHand(player, hand)) {
            return;
        }
        ItemStack stack = TwinnedBodyExtraHandInventoryService.get(player, hand);
        // The whitelist and cooldown are checked again against the stack held now, so a mismatch
        // with what the client saw stops the use here.
        if (!isWhitelistedCombatUseItem(stack) || player.m_36335_().m_41519_(stack.m_41720_())) {
            return;
        }
        // The animation sync is sent before the action runs.
        TwinnedBodySyncService.syncExtraHandUseAnimation(player, hand);
        // The callback reads the item back from the player through virtualHand(hand), so
        // executeWhitelistedUse acts on whatever runWithExtraHandAsOnlyHeldItem put there, not on
        // the captured stack.
        ItemStack updatedExtraItem = TwinnedBodyVirtualHandService.runWithExtraHandAsOnlyHeldItem(player, hand, stack,
                () -> executeWhitelistedUse(player, hand, player.m_21120_(TwinnedBodyVirtualHandService.virtualHand(hand))));
        // The returned stack replaces the extra-hand entry, so changes made during the use are
        // kept and synced by the service's set.
        TwinnedBodyExtraHandInventoryService.set(player, hand, updatedExtraItem);
    }

    public static boolean isWhitelistedCombatUseItem(@Nullable ItemStack stack) {
        // A null stack, or one where m_41619_ is true, is rejected before the item is compared.
        return stack != null && !stack.m_41619_() && isWhitelistedCombatUseItem(stack.m_41720_());
    }

    static boolean isWhitelistedCombatUseItem(Item item) {
        // Items are compared by identity with JjcItems lookups. Each item listed here also has a
        // branch in executeWhitelistedUse; an item added here without a branch would pass every
        // check yet do nothing.
        return item == JjcItems.get(JjcItem.SUPREME_MARTIAL_SOLUTION)
                || item == JjcItems.get(JjcItem.DRAGON_BONE)
                || item == JjcItems.get(JjcItem.WEAPON_NANAMI)
                || item == JjcItems.get(JjcItem.GAVEL)
                || item == JjcItems.get(JjcItem.GAVEL_LONG)
                || item == JjcItems.get(JjcItem.GAVEL_BIG)
                || item == JjcItems.get(JjcItem.DAITENGU_FAN)
                || item == JjcItems.get(JjcItem.HANAMI_HAND)
                || item == JjcItems.get(JjcItem.LOUDSPEAKER);
    }

    private static void executeWhitelistedUse(ServerPlayer player, TwinnedBodyExtraHand hand, ItemStack virtualOffhand) {
        Level level = player.m_9236_();
        Item item = virtualOffhand.m_41720_();
        // The branch is chosen from the item in the virtual hand, not from the extra-hand stack
        // read earlier.
        if (item == JjcItems.get(JjcItem.SUPREME_MARTIAL_SOLUTION)) {
            JjcItemLogic.supremeMartialSolution(level, player);
        } else if (item == JjcItems.get(JjcItem.DRAGON_BONE)) {
            // Only DRAGON_BONE is wrapped with the hand through runWithExtraHandUse.
            TwinnedBodyDragonBoneService.runWithExtraHandUse(hand,
                    () -> JjcItemLogic.dragonBoneUse(level, player));
        } else if (item == JjcItems.get(JjcItem.WEAPON_NANAMI)) {
            JjcItemLogic.nanamiWeaponOffhand(level, player, virtualOffhand);
        } else if (item == JjcItems.get(JjcItem.GAVEL)
                || item == JjcItems.get(JjcItem.GAVEL_LONG)
                || item == JjcItems.get(JjcItem.GAVEL_BIG)) {
            JjcItemLogic.gavel(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        } else if (item == JjcItems.get(JjcItem.DAITENGU_FAN)) {
            JjcItemLogic.daitenguFan(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        } else if (item == JjcItems.get(JjcItem.HANAMI_HAND)) {
            JjcItemLogic.hanamiHand(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player, virtualOffhand);
        } else if (item == JjcItems.get(JjcItem.LOUDSPEAKER)) {
            JjcItemLogic.loudspeaker(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player, virtualOffhand);
        }
    }
}
