/*
 * Forwards three body queries (whether a part is active, what a part holds, and whether a totem is
 * used) to one replaceable Access strategy held in a static field. Until install is called,
 * Access.NONE answers: no part is active, the held item is ItemStack.f_41583_, and no totem is
 * used. install swaps the strategy for every later call and rejects null with a
 * NullPointerException naming the parameter.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AdditionalAnatomy {
    /**
     * Starts as NONE, so the forwarding methods give defined answers even if install is never
     * called.
     */
    private static Access access = Access.NONE;

    private AdditionalAnatomy() {}

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "value");
    }

    public static boolean isPartActive(@Nullable LivingEntity entity, @Nullable BodyPart bodyPart) {
        return access.isPartActive(entity, bodyPart);
    }

    public static ItemStack heldItem(@Nullable LivingEntity entity, @Nullable BodyPart bodyPart) {
        // The result is null-checked, so an installed Access that returns null throws here rather
        // than passing null on to callers.
        return Objects.requireNonNull(access.heldItem(entity, bodyPart));
    }

    public static boolean tryUseTotem(@Nullable LivingEntity entity, @Nullable DamageSource damageSource) {
        return access.tryUseTotem(entity, damageSource);
    }

    public interface Access {
        boolean isPartActive(@Nullable LivingEntity entity, @Nullable BodyPart bodyPart);

        ItemStack heldItem(@Nullable LivingEntity entity, @Nullable BodyPart bodyPart);

        boolean tryUseTotem(@Nullable LivingEntity entity, @Nullable DamageSource damageSource);

        /**
         * Fallback strategy that ignores all arguments, so null entities, parts and sources are
         * all accepted.
         */
        Access NONE = new Access() {
            @Override
            public boolean isPartActive(LivingEntity entity, BodyPart bodyPart) {
                return false;
            }

            @Override
            public ItemStack heldItem(LivingEntity entity, BodyPart bodyPart) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean tryUseTotem(LivingEntity entity, DamageSource damageSource) {
                return false;
            }
        };
    }
}
