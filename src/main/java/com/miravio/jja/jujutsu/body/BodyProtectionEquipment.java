/*
 * Holds one replaceable hook that picks the item stack to use for an entity's equipment slot;
 * until install is called, resolve returns the original stack unchanged.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BodyProtectionEquipment {

    private static Resolver resolver = (entity, slot, original) -> original;

    private BodyProtectionEquipment() {
    }

    public static void install(Resolver value) {
        resolver = Objects.requireNonNull(value, "value");
    }

    public static ItemStack resolve(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
        // A resolver that returns null makes this throw a NullPointerException.
        return Objects.requireNonNull(resolver.resolve(entity, slot, original));
    }

    @FunctionalInterface
    public interface Resolver {

        ItemStack resolve(LivingEntity entity, EquipmentSlot slot, ItemStack original);
    }
}
