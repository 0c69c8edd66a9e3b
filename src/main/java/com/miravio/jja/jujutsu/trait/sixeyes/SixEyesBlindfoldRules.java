/*
 * Defines the forge:blindfold item tag and checks whether a stack carries it, or whether an
 * entity's head slot holds such a stack. Null entities and null stacks count as no blindfold. The
 * reward service uses the same tag to find candidates and to check whether the player already has
 * one.
 */
package com.miravio.jja.jujutsu.trait.sixeyes;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SixEyesBlindfoldRules {
    public static final TagKey<Item> BLINDFOLD_TAG =
            ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "blindfold"));

    private SixEyesBlindfoldRules() {
    }

    public static boolean hasBlindfoldEquipped(@Nullable LivingEntity entity) {
        return entity != null && isBlindfold(entity.m_6844_(EquipmentSlot.HEAD));
    }

    public static boolean isBlindfold(@Nullable ItemStack stack) {
        // Null is rejected first, and then stacks for which m_41619_ is true, before the tag test
        // runs.
        return stack != null && !stack.m_41619_() && stack.m_204117_(BLINDFOLD_TAG);
    }
}
