package com.miravio.jja.feature.jja.technique.family.mahoraga;

import com.miravio.jja.feature.equipment.curios.CuriosLogicalSlot;
import com.miravio.jja.feature.equipment.curios.JjaEquipmentApi;

import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

// Resolves the Mahoraga wheel from the vanilla head slot or the Curios head slot.
final class MahoragaWheelStateAccess {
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
            return JjaEquipmentApi.resolveEquipmentRead(livingEntity, equipmentSlot, original);
        }

        // Head reads prefer the wheel, wherever it is worn.
        return resolveHandle(livingEntity)
            .map(WheelHandle::stack)
            .orElseGet(() -> JjaEquipmentApi.resolveEquipmentRead(livingEntity, equipmentSlot, original));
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
        if (MahoragaAdaptation.isMahoragaHelmet(vanillaHead)) {
            return Optional.of(WheelHandle.vanilla(vanillaHead));
        }

        // Now, consider curios instead
        return JjaEquipmentApi.findFirstManagedCuriosStackReference(
                livingEntity,
                CuriosLogicalSlot.HEAD,
                MahoragaAdaptation::isMahoragaHelmet)
            .map(reference -> WheelHandle.curios(livingEntity, reference));
    }

    static final class WheelHandle {
        private final ItemStack stack;
        @Nullable
        private final LivingEntity livingEntity;
        @Nullable
        private final JjaEquipmentApi.CuriosStackReference curiosReference;

        private WheelHandle(ItemStack stack, @Nullable LivingEntity livingEntity, @Nullable JjaEquipmentApi.CuriosStackReference curiosReference) {
            // A null stack is replaced with the same placeholder that resolveView returns when no
            // wheel is found.
            this.stack = stack == null ? ItemStack.f_41583_ : stack;
            this.livingEntity = livingEntity;
            this.curiosReference = curiosReference;
        }

        private static WheelHandle vanilla(ItemStack stack) {
            return new WheelHandle(stack, null, null);
        }

        private static WheelHandle curios(LivingEntity livingEntity, JjaEquipmentApi.CuriosStackReference curiosReference) {
            // Edits work on a copy; commit() writes it back.
            return new WheelHandle(curiosReference.stack().m_41777_(), livingEntity, curiosReference);
        }

        ItemStack stack() {
            return this.stack;
        }

        // Vanilla stacks are edited in place; only curios copies need writing back.
        boolean commit() {
            if (this.curiosReference == null) {
                return true;
            }
            // A curios handle without an entity cannot be written back and reports failure.
            return this.livingEntity != null && JjaEquipmentApi.setExactCuriosStack(this.livingEntity, this.curiosReference, this.stack);
        }
    }
}
