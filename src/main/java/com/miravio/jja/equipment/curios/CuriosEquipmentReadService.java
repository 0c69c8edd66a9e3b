package com.miravio.jja.equipment.curios;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * Reads managed armor worn in Curios slots. A managed stack in the Curios slot of an armor
 * position overrides what the vanilla slot holds.
 */
public final class CuriosEquipmentReadService {
    private CuriosEquipmentReadService() {
    }

    /**
     * The managed Curios stack for the slot when one is worn, else the original stack.
     */
    public static ItemStack resolveEquipmentRead(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromEquipmentSlot(slot);
        if (entity == null || logicalSlot == null || !CuriosInventory.isAvailable()) {
            return original;
        }
        Optional<ItemStack> worn = CuriosInventory.findStack(
                entity, logicalSlot.curiosIdentifier(), stack -> isManagedForLogicalSlot(stack, logicalSlot));
        return worn.orElse(original);
    }

    public static void visitManagedCuriosStacks(LivingEntity entity, Consumer<ItemStack> consumer) {
        for (CuriosLogicalSlot logicalSlot : CuriosLogicalSlot.values()) {
            CuriosInventory.visit(entity, logicalSlot.curiosIdentifier(), stack -> {
                if (isManagedItem(stack)) {
                    consumer.accept(stack);
                }
            });
        }
    }

    public static boolean isManagedItem(@Nullable ItemStack stack) {
        return stack != null && !stack.m_41619_() && CuriosManagedItemRegistry.isManaged(stack.m_41720_());
    }

    /**
     * A managed armor piece belongs to the equipment slot its ArmorItem names.
     */
    public static boolean isManagedForEquipmentSlot(@Nullable ItemStack stack, EquipmentSlot slot) {
        return isManagedItem(stack) && stack.m_41720_() instanceof ArmorItem armorItem && armorItem.m_40402_() == slot;
    }

    public static boolean isManagedForLogicalSlot(@Nullable ItemStack stack, CuriosLogicalSlot logicalSlot) {
        return logicalSlot != null && isManagedForEquipmentSlot(stack, logicalSlot.equipmentSlot());
    }

    @Nullable
    public static CuriosLogicalSlot resolveManagedLogicalSlot(@Nullable ItemStack stack) {
        return isManagedItem(stack) && stack.m_41720_() instanceof ArmorItem armorItem
                ? CuriosLogicalSlot.fromEquipmentSlot(armorItem.m_40402_())
                : null;
    }
}
