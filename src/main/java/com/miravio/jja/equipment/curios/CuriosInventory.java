/*
 * Process-wide access point for Curios slot operations: a single volatile CuriosInventoryPort is
 * held, and every static method forwards to it with its arguments unchanged. Until install
 * supplies a port, the nested UnavailableCuriosInventory answers, reporting no slots, no stacks
 * and no changes, so calls made before install return defaults instead of failing. The list
 * snapshot returns is the type canRestore, clearExact and restore accept; with the fallback,
 * snapshot is empty and those three report true for it.
 */
package com.miravio.jja.equipment.curios;

import com.miravio.jja.equipment.CuriosInventoryPort;
import com.miravio.jja.equipment.CuriosSlotStack;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CuriosInventory {
    /**
     * volatile so a port installed on one thread is seen by reads on other threads without extra
     * locking.
     */
    private static volatile CuriosInventoryPort port = new UnavailableCuriosInventory();

    private CuriosInventory() {
    }

    /**
     * A null argument throws NullPointerException with message inventoryPort and leaves the
     * current port in place; a later install replaces an earlier one.
     */
    public static void install(CuriosInventoryPort installedPort) {
        port = Objects.requireNonNull(installedPort, "inventoryPort");
    }

    /**
     * False while the fallback is installed; otherwise whatever the installed port reports.
     */
    public static boolean isAvailable() {
        return port.isAvailable();
    }

    public static boolean hasUsableSlot(
            @Nullable LivingEntity entity,
            String identifier,
            Predicate<ItemStack> predicate) {
        return port.hasUsableSlot(entity, identifier, predicate);
    }

    public static Optional<ItemStack> findStack(
            @Nullable LivingEntity entity,
            String identifier,
            Predicate<ItemStack> predicate) {
        return port.findStack(entity, identifier, predicate);
    }

    public static boolean equip(
            @Nullable LivingEntity entity,
            String identifier,
            ItemStack stack,
            Predicate<ItemStack> replaceable) {
        return port.equip(entity, identifier, stack, replaceable);
    }

    public static boolean remove(
            @Nullable LivingEntity entity,
            String identifier,
            Predicate<ItemStack> predicate) {
        return port.remove(entity, identifier, predicate);
    }

    /**
     * Returns the port's int result; the fallback returns 0 whatever maxCount is.
     */
    public static int clear(
            @Nullable LivingEntity entity,
            String identifier,
            Predicate<ItemStack> predicate,
            int maxCount) {
        return port.clear(entity, identifier, predicate, maxCount);
    }

    public static boolean clearCopies(
            @Nullable LivingEntity entity,
            Predicate<ItemStack> predicate) {
        return port.clearCopies(entity, predicate);
    }

    public static List<CuriosSlotStack> snapshot(@Nullable LivingEntity entity) {
        return port.snapshot(entity);
    }

    public static boolean canRestore(
            @Nullable LivingEntity entity,
            List<CuriosSlotStack> snapshot) {
        return port.canRestore(entity, snapshot);
    }

    public static boolean clearExact(
            @Nullable LivingEntity entity,
            List<CuriosSlotStack> snapshot) {
        return port.clearExact(entity, snapshot);
    }

    public static boolean restore(
            @Nullable LivingEntity entity,
            List<CuriosSlotStack> snapshot) {
        return port.restore(entity, snapshot);
    }

    public static void visit(
            @Nullable LivingEntity entity,
            String identifier,
            Consumer<ItemStack> consumer) {
        port.visit(entity, identifier, consumer);
    }

    /**
     * Fallback in place until install: queries report nothing present and mutations report
     * failure, except for the restore family below.
     */
    private static final class UnavailableCuriosInventory implements CuriosInventoryPort {
        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean hasUsableSlot(
                @Nullable LivingEntity entity,
                String identifier,
                Predicate<ItemStack> predicate) {
            return false;
        }

        @Override
        public Optional<ItemStack> findStack(
                @Nullable LivingEntity entity,
                String identifier,
                Predicate<ItemStack> predicate) {
            return Optional.empty();
        }

        @Override
        public boolean equip(
                @Nullable LivingEntity entity,
                String identifier,
                ItemStack stack,
                Predicate<ItemStack> replaceable) {
            return false;
        }

        @Override
        public boolean remove(
                @Nullable LivingEntity entity,
                String identifier,
                Predicate<ItemStack> predicate) {
            return false;
        }

        @Override
        public int clear(
                @Nullable LivingEntity entity,
                String identifier,
                Predicate<ItemStack> predicate,
                int maxCount) {
            return 0;
        }

        @Override
        public boolean clearCopies(
                @Nullable LivingEntity entity,
                Predicate<ItemStack> predicate) {
            return false;
        }

        @Override
        public List<CuriosSlotStack> snapshot(@Nullable LivingEntity entity) {
            return List.of();
        }

        @Override
        public boolean canRestore(
                @Nullable LivingEntity entity,
                List<CuriosSlotStack> snapshot) {
            // A null or empty snapshot counts as success because there is nothing to restore,
            // while a non-empty one fails. Example: this class's own snapshot returns List.of(),
            // so snapshot followed by canRestore, clearExact or restore yields true.
            return snapshot == null || snapshot.isEmpty();
        }

        @Override
        public boolean clearExact(
                @Nullable LivingEntity entity,
                List<CuriosSlotStack> snapshot) {
            return snapshot == null || snapshot.isEmpty();
        }

        @Override
        public boolean restore(
                @Nullable LivingEntity entity,
                List<CuriosSlotStack> snapshot) {
            return snapshot == null || snapshot.isEmpty();
        }

        /**
         * Does nothing, so the consumer is never called.
         */
        @Override
        public void visit(
                @Nullable LivingEntity entity,
                String identifier,
                Consumer<ItemStack> consumer) {
        }
    }
}
