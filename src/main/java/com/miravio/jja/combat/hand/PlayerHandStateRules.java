package com.miravio.jja.combat.hand;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

/**
 * Item rules shared by hand state, guard and slash classification.
 */
public final class PlayerHandStateRules {
    private PlayerHandStateRules() {
    }

    /**
     * The player is accepted for callers that have one; a null player classifies the item alone.
     */
    public static HandItemState classifyHandItem(@Nullable Player player, @Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return HandItemState.EMPTY;
        }
        return isSlashWeapon(stack) ? HandItemState.SLASH_WEAPON : HandItemState.HELD_ITEM;
    }

    /**
     * Swords, axes and anything in the forge:sword tag cut. A null or empty stack never does.
     */
    public static boolean isSlashWeapon(@Nullable ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && (stack.m_41720_() instanceof SwordItem
                || stack.m_41720_() instanceof AxeItem
                || stack.m_204117_(ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "sword"))));
    }

    /**
     * Slash weapons and cursed tools can be used to guard.
     */
    public static boolean isGuardEligibleWeapon(@Nullable ItemStack stack) {
        return isSlashWeapon(stack)
                || stack != null
                && !stack.m_41619_()
                && stack.m_204117_(ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "cursed_tool")));
    }
}
