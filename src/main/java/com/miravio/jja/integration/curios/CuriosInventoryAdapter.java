/*
 * Implements the equipment port by forwarding each call to a static JjaCuriosCompat method, so
 * code outside the integration package never reaches the compat class directly. The only work done
 * here is converting slot snapshots between the port's CuriosSlotStack records and the compat
 * layer's SlotStack records, copying identifier, index and stack field by field. A list returned
 * by snapshot can be handed back to canRestore, clearExact and restore, which convert it the other
 * way first. No state is held, so one instance can serve any number of entities.
 */
package com.miravio.jja.integration.curios;

import com.miravio.jja.equipment.CuriosInventoryPort;
import com.miravio.jja.equipment.CuriosSlotStack;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Translates runtime Curios inventory calls into JJA's loader-neutral equipment port.
 *
 * <p>This is the equipment-side counterpart to {@link JjaCuriosCompat}: it makes the compat layer's
 * Curios access available behind {@link CuriosInventoryPort}.</p>
 */
public final class CuriosInventoryAdapter implements CuriosInventoryPort {
    /** {@inheritDoc} */
    @Override
    public boolean isAvailable() {
        return JjaCuriosCompat.isCuriosLoaded();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasUsableSlot(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> allowedStack) {
        return JjaCuriosCompat.hasUsableSlot(entity, identifier, allowedStack);
    }

    /** {@inheritDoc} */
    @Override
    public Optional<ItemStack> findStack(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> matcher) {
        // The port's findStack maps to findManagedStack; the port and compat names differ across
        // this class, so trace by the called method.
        return JjaCuriosCompat.findManagedStack(entity, identifier, matcher);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equip(@Nullable LivingEntity entity, String identifier, ItemStack stack, Predicate<ItemStack> managedCopy) {
        return JjaCuriosCompat.equipManaged(entity, identifier, stack, managedCopy);
    }

    /** {@inheritDoc} */
    @Override
    public boolean remove(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> matcher) {
        // remove targets a logical slot by identifier through removeManagedFromLogicalSlot.
        return JjaCuriosCompat.removeManagedFromLogicalSlot(entity, identifier, matcher);
    }

    /** {@inheritDoc} */
    @Override
    public int clear(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> matcher, int maxCount) {
        // maxCount is passed through unchecked, and the returned count comes straight from the
        // compat layer.
        return JjaCuriosCompat.clearMatchingItems(entity, identifier, matcher, maxCount);
    }

    /** {@inheritDoc} */
    @Override
    public boolean clearCopies(@Nullable LivingEntity entity, Predicate<ItemStack> managedCopy) {
        return JjaCuriosCompat.clearManagedCopies(entity, managedCopy);
    }

    /** {@inheritDoc} */
    @Override
    public List<CuriosSlotStack> snapshot(@Nullable LivingEntity entity) {
        return fromCompat(JjaCuriosCompat.snapshotNonEmptyStacks(entity));
    }

    /** {@inheritDoc} */
    @Override
    public boolean canRestore(@Nullable LivingEntity entity, List<CuriosSlotStack> snapshot) {
        // canRestore, clearExact and restore all convert through toCompat, so each sees the same
        // slot list for the same snapshot.
        return JjaCuriosCompat.canSetExactStacks(entity, toCompat(snapshot));
    }

    /** {@inheritDoc} */
    @Override
    public boolean clearExact(@Nullable LivingEntity entity, List<CuriosSlotStack> snapshot) {
        return JjaCuriosCompat.clearExactStacks(entity, toCompat(snapshot));
    }

    /** {@inheritDoc} */
    @Override
    public boolean restore(@Nullable LivingEntity entity, List<CuriosSlotStack> snapshot) {
        return JjaCuriosCompat.setExactStacks(entity, toCompat(snapshot));
    }

    /** {@inheritDoc} */
    @Override
    public void visit(@Nullable LivingEntity entity, String identifier, Consumer<ItemStack> visitor) {
        JjaCuriosCompat.visitStacks(entity, identifier, visitor);
    }

    private static List<CuriosSlotStack> fromCompat(List<JjaCuriosCompat.SlotStack> stacks) {
        // Records map one to one and keep their order; Stream.toList yields an unmodifiable list.
        return stacks.stream()
                .map(stack -> new CuriosSlotStack(stack.identifier(), stack.index(), stack.stack()))
                .toList();
    }

    private static List<JjaCuriosCompat.SlotStack> toCompat(List<CuriosSlotStack> stacks) {
        // A null snapshot becomes List.of(), so compat methods get an empty list rather than null;
        // for example, restore(entity, null) calls setExactStacks(entity, []).
        return stacks == null ? List.of() : stacks.stream()
                .map(stack -> new JjaCuriosCompat.SlotStack(stack.identifier(), stack.index(), stack.stack()))
                .toList();
    }
}
