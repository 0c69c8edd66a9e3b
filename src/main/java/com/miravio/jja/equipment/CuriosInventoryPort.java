/*
 * Contract for reading and changing an entity's Curios slots, keyed by a slot identifier string
 * and filtered by ItemStack predicates; every method marks the entity as nullable, so
 * implementations must accept null. snapshot produces CuriosSlotStack lists of the same type that
 * canRestore, clearExact and restore take, and visit hands stacks found under an identifier to a
 * consumer.
 */
package com.miravio.jja.equipment;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface CuriosInventoryPort {
    boolean isAvailable();

    boolean hasUsableSlot(@Nullable LivingEntity entity, String identifier,
            Predicate<ItemStack> replaceable);

    Optional<ItemStack> findStack(
            @Nullable LivingEntity entity,
            String identifier,
            Predicate<ItemStack> predicate);

    boolean equip(
            @Nullable LivingEntity entity,
            String identifier,
            ItemStack stack,
            Predicate<ItemStack> replaceable);

    boolean remove(
            @Nullable LivingEntity entity,
            String identifier,
            Predicate<ItemStack> predicate);

    /**
     * Unlike remove, this returns an int rather than a boolean; the fallback port in
     * CuriosInventory returns 0 for it.
     */
    int clear(
            @Nullable LivingEntity entity,
            String identifier,
            Predicate<ItemStack> predicate,
            int maxCount);

    /**
     * Takes no slot identifier, unlike the other predicate-based methods, so the predicate alone
     * selects the stacks.
     */
    boolean clearCopies(
            @Nullable LivingEntity entity,
            Predicate<ItemStack> predicate);

    List<CuriosSlotStack> snapshot(@Nullable LivingEntity entity);

    boolean canRestore(
            @Nullable LivingEntity entity,
            List<CuriosSlotStack> stacks);

    boolean clearExact(
            @Nullable LivingEntity entity,
            List<CuriosSlotStack> stacks);

    boolean restore(
            @Nullable LivingEntity entity,
            List<CuriosSlotStack> stacks);

    void visit(
            @Nullable LivingEntity entity,
            String identifier,
            Consumer<ItemStack> consumer);
}
