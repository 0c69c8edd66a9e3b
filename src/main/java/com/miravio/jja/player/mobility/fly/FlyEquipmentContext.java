/*
 * Sends the fly rules' equipment reads through one swappable Access. That covers chest items kept
 * outside the armor slots, armor slots after an override, the two usable hands, and players' extra
 * hands. The three package-private readers forward to whichever Access was installed last. The
 * default Access reports no extra chest items and no extra hands, and returns armor and hand
 * stacks unchanged.
 */
package com.miravio.jja.player.mobility.fly;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Equipment reads the fly rules need: Curios chest pieces, armor slots as the armor override sees
 * them, usable hands and the twinned body's extra hands. Until install runs, only the vanilla
 * slots and hands are seen.
 */
public final class FlyEquipmentContext {
    /**
     * Volatile, so an Access installed on one thread is seen by reads on any other thread.
     */
    private static volatile Access access = new VanillaAccess();

    private FlyEquipmentContext() {
    }

    public static void install(Access value) {
        // A null Access throws NullPointerException and the previous one stays in place, so the
        // readers never dereference null.
        access = Objects.requireNonNull(value, "access");
    }

    static void visitManagedChestItems(LivingEntity entity, Consumer<ItemStack> consumer) {
        access.visitManagedChestItems(entity, consumer);
    }

    static ItemStack resolveEquipment(LivingEntity entity, EquipmentSlot slot) {
        // The entity's own slot stack is passed as the fallback. The vanilla Access returns it as
        // is, while an installed Access may return a different stack for that slot.
        return access.resolveEquipment(entity, slot, entity.m_6844_(slot));
    }

    /**
     * Either usable hand, or for players a usable extra hand, holds a matching stack.
     */
    static boolean holdsUsable(LivingEntity entity, Predicate<ItemStack> predicate) {
        // Short-circuits in order: main hand, then off hand, then extra hands, and the last only
        // for Player instances. The predicate receives whatever the Access returns, so it must
        // handle null and empty stacks, as isHiten does.
        return predicate.test(access.resolveUsableMainHandItem(entity))
                || predicate.test(access.resolveUsableOffhandItem(entity))
                || entity instanceof Player player && access.hasUsableExtraHandMatching(player, predicate);
    }

    public interface Access {
        void visitManagedChestItems(LivingEntity player, Consumer<ItemStack> consumer);

        ItemStack resolveEquipment(LivingEntity player, EquipmentSlot slot, ItemStack fallback);

        ItemStack resolveUsableMainHandItem(LivingEntity player);

        ItemStack resolveUsableOffhandItem(LivingEntity player);

        boolean hasUsableExtraHandMatching(Player player, Predicate<ItemStack> predicate);
    }

    /**
     * While this default is installed, visitManagedChestItems never calls the consumer, so the
     * Curios fly chestplate supplement never finds a chestplate.
     */
    private static final class VanillaAccess implements Access {
        @Override
        public void visitManagedChestItems(LivingEntity player, Consumer<ItemStack> consumer) {
        }

        @Override
        public ItemStack resolveEquipment(LivingEntity player, EquipmentSlot slot, ItemStack fallback) {
            return fallback;
        }

        @Override
        public ItemStack resolveUsableMainHandItem(LivingEntity player) {
            return player.m_21205_();
        }

        @Override
        public ItemStack resolveUsableOffhandItem(LivingEntity player) {
            return player.m_21206_();
        }

        @Override
        public boolean hasUsableExtraHandMatching(Player player, Predicate<ItemStack> predicate) {
            return false;
        }
    }
}
