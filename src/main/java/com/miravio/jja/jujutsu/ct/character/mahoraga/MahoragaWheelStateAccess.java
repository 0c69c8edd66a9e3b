package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.equipment.curios.CuriosInventory;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

// Resolves the Mahoraga wheel from the vanilla head slot or the Curios head slot.
final class MahoragaWheelStateAccess {
    private static final String CURIOS_HEAD_SLOT = "head";

    /**
     * Static helpers only; never instantiated.
     */
    private MahoragaWheelStateAccess() {
    }

    /**
     * Equipment-read hook. Non-head slots go straight to the shared resolver, and the wheel only
     * ever replaces HEAD reads.
     */
    static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        if (equipmentSlot != EquipmentSlot.HEAD) {
            return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
        }

        // Head reads prefer the wheel, wherever it is worn.
        return resolveHandle(livingEntity)
            .map(WheelHandle::stack)
            .orElseGet(() -> EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original));
    }

    static ItemStack resolveView(Entity entity) {
        return resolveHandle(entity).map(WheelHandle::stack).orElse(ItemStack.f_41583_);
    }

    /**
     * Runs the editor on the wheel stack and returns its result only if the change is committed. A
     * null editor, no wheel, or a failed curios write-back all return fallback.
     */
    static <T> T edit(Entity entity, Function<ItemStack, T> editor, T fallback) {
        if (editor == null) {
            return fallback;
        }

        Optional<WheelHandle> handle = resolveHandle(entity);
        if (handle.isEmpty()) {
            return fallback;
        }

        // The editor runs before commit, so when commit fails, effects outside the stack are not
        // undone even though fallback is returned.
        T result = editor.apply(handle.get().stack());
        return handle.get().commit() ? result : fallback;
    }

    static Optional<WheelHandle> resolveHandle(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            return resolveHandle(livingEntity);
        }
        return Optional.empty();
    }

    private static Optional<WheelHandle> resolveHandle(LivingEntity livingEntity) {
        // Prefer a wheel in the vanilla head slot.
        ItemStack vanillaHead = livingEntity.m_6844_(EquipmentSlot.HEAD);
        if (MahoragaWheelEquipment.isWheelHelmet(vanillaHead)) {
            return Optional.of(WheelHandle.vanilla(vanillaHead));
        }

        // Now, consider curios instead. The found stack is the live curios stack, edited in place.
        return CuriosInventory.findStack(livingEntity, CURIOS_HEAD_SLOT, MahoragaWheelEquipment::isWheelHelmet)
            .map(WheelHandle::vanilla);
    }

    static final class WheelHandle {
        private final ItemStack stack;

        private WheelHandle(ItemStack stack) {
            // A null stack is replaced with the same placeholder that resolveView returns when no
            // wheel is found.
            this.stack = stack == null ? ItemStack.f_41583_ : stack;
        }

        private static WheelHandle vanilla(ItemStack stack) {
            return new WheelHandle(stack);
        }

        ItemStack stack() {
            return this.stack;
        }

        // Both the head slot and the curios stack are edited in place, so nothing is written back.
        boolean commit() {
            return true;
        }
    }
}
