/*
 * Decides whether an item stack, or a living entity's head slot, counts as a blindfold, by
 * membership in the forge:blindfold item tag.
 */
package com.miravio.jja.feature.jja.traits.sixeyes;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SixEyesBlindfoldRules {
    /**
     * Membership in this tag, not a fixed item id, is what makes a stack a blindfold.
     */
    public static final TagKey<Item> BLINDFOLD_TAG = ItemTags.create(
            ResourceLocation.fromNamespaceAndPath("forge", "blindfold")
    );

    private SixEyesBlindfoldRules() {
    }

    public static boolean hasBlindfoldEquipped(@Nullable LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        // Only the HEAD equipment slot is examined.
        return isBlindfold(entity.m_6844_(EquipmentSlot.HEAD));
    }

    public static boolean isBlindfold(@Nullable ItemStack stack) {
        // A null stack, or one where m_41619_ is true, returns false before the tag is consulted.
        return stack != null && !stack.m_41619_() && stack.m_204117_(BLINDFOLD_TAG);
    }
}
