package com.miravio.jja.equipment.curios;

import com.miravio.jja.world.content.GameContentRegistry;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Routes armor sets of managed items into the matching Curios slot, so the vanilla armor slot
 * keeps what it holds. Setting an armor slot to empty takes the managed piece out of Curios when
 * the vanilla slot is already empty.
 */
public final class CuriosEquipmentMutationService {
    private CuriosEquipmentMutationService() {
    }

    public static boolean willHandleLivingArmorSet(@Nullable LivingEntity entity, EquipmentSlot slot, @Nullable ItemStack stack) {
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromEquipmentSlot(slot);
        if (entity == null || logicalSlot == null || stack == null || !CuriosInventory.isAvailable()) {
            return false;
        }
        if (stack.m_41619_()) {
            return entity.m_6844_(slot).m_41619_()
                    && CuriosInventory.findStack(entity, logicalSlot.curiosIdentifier(),
                    worn -> CuriosEquipmentReadService.isManagedForLogicalSlot(worn, logicalSlot)).isPresent();
        }
        return CuriosEquipmentReadService.isManagedForLogicalSlot(stack, logicalSlot)
                && CuriosInventory.hasUsableSlot(entity, logicalSlot.curiosIdentifier(), CuriosEquipmentMutationService::isReplaceable);
    }

    /**
     * Returns true when the set went to Curios; the vanilla slot was then left alone.
     */
    public static boolean handleLivingArmorSet(@Nullable LivingEntity entity, EquipmentSlot slot, @Nullable ItemStack stack) {
        if (!willHandleLivingArmorSet(entity, slot, stack)) {
            return false;
        }
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromEquipmentSlot(slot);
        if (stack.m_41619_()) {
            return CuriosInventory.remove(entity, logicalSlot.curiosIdentifier(),
                    worn -> CuriosEquipmentReadService.isManagedForLogicalSlot(worn, logicalSlot));
        }
        return CuriosInventory.equip(entity, logicalSlot.curiosIdentifier(), stack.m_41777_(),
                CuriosEquipmentMutationService::isReplaceable);
    }

    public static boolean willHandlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) {
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromArmorIndex(armorIndex);
        return entity instanceof LivingEntity livingEntity
                && logicalSlot != null
                && willHandleLivingArmorSet(livingEntity, logicalSlot.equipmentSlot(), stack);
    }

    public static boolean handlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) {
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromArmorIndex(armorIndex);
        return entity instanceof LivingEntity livingEntity
                && logicalSlot != null
                && handleLivingArmorSet(livingEntity, logicalSlot.equipmentSlot(), stack);
    }

    /**
     * The previous armor goes back to the caller unless the set was routed to Curios and the
     * stack about to be returned is the one worn there, which would duplicate it.
     */
    public static boolean shouldReturnPreviousArmor(boolean willHandle, boolean liveManagedCuriosStack) {
        return !(willHandle && liveManagedCuriosStack);
    }

    public static boolean shouldReturnPreviousArmor(Entity entity, int armorIndex, ItemStack incomingStack, ItemStack tentativeStack) {
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromArmorIndex(armorIndex);
        if (!(entity instanceof LivingEntity livingEntity) || logicalSlot == null) {
            return true;
        }
        return shouldReturnPreviousArmor(
                willHandlePlayerArmorInventorySet(entity, armorIndex, incomingStack),
                isLiveManagedCuriosStack(livingEntity, logicalSlot, tentativeStack));
    }

    /**
     * True when this very stack object is the managed piece worn in the Curios slot.
     */
    public static boolean isLiveManagedCuriosStack(@Nullable LivingEntity entity, CuriosLogicalSlot logicalSlot, @Nullable ItemStack stack) {
        return entity != null
                && logicalSlot != null
                && stack != null
                && !stack.m_41619_()
                && CuriosEquipmentReadService.isManagedForLogicalSlot(stack, logicalSlot)
                && CuriosInventory.findStack(entity, logicalSlot.curiosIdentifier(), worn -> worn == stack).isPresent();
    }

    /**
     * Removes every managed piece of this item from the Curios armor slots.
     */
    public static boolean clearManagedItem(Entity entity, @Nullable ResourceLocation itemId) {
        Item item = GameContentRegistry.findItem(itemId);
        if (!(entity instanceof LivingEntity livingEntity) || item == null) {
            return false;
        }
        return clearMatchingManagedItems(livingEntity, stack -> stack.m_41720_() == item, Integer.MAX_VALUE) > 0;
    }

    /**
     * Clears at most maxCount managed stacks that match, slot by slot; returns how many went.
     */
    public static int clearMatchingManagedItems(@Nullable LivingEntity entity, Predicate<ItemStack> predicate, int maxCount) {
        if (entity == null || predicate == null || maxCount <= 0) {
            return 0;
        }
        int cleared = 0;
        for (CuriosLogicalSlot logicalSlot : CuriosLogicalSlot.values()) {
            if (cleared >= maxCount) {
                break;
            }
            cleared += CuriosInventory.clear(entity, logicalSlot.curiosIdentifier(),
                    stack -> CuriosEquipmentReadService.isManagedItem(stack) && predicate.test(stack),
                    maxCount - cleared);
        }
        return cleared;
    }

    private static boolean isReplaceable(ItemStack worn) {
        return worn == null || worn.m_41619_() || CuriosEquipmentReadService.isManagedItem(worn);
    }
}
