/*
 * Facade over curios-backed equipment handling. Read and classification calls go to
 * CuriosEquipmentReadService, while lookups, writes, armor-set hooks, equip-command handling and
 * clearing go to CuriosEquipmentMutationService. Each method forwards its arguments unchanged and
 * returns the service's result. The nested CuriosStackReference record is the only logic held
 * here: a normalized handle of curios identifier, index and stack, which
 * findFirstManagedCuriosStackReference returns and setExactCuriosStack takes.
 */
package com.miravio.jja.feature.equipment.curios;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class JjaEquipmentApi {
    private JjaEquipmentApi() {
    }

    /**
     * The caller passes the stack it would otherwise read as original and gets back whatever the
     * read service resolves for that slot; the mutable variant below takes the same inputs.
     */
    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return CuriosEquipmentReadService.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static ItemStack resolveMutableEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return CuriosEquipmentReadService.resolveMutableEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static boolean isManagedItem(ItemStack stack) {
        return CuriosEquipmentReadService.isManagedItem(stack);
    }

    public static boolean isManagedForEquipmentSlot(ItemStack stack, EquipmentSlot equipmentSlot) {
        return CuriosEquipmentReadService.isManagedForEquipmentSlot(stack, equipmentSlot);
    }

    public static boolean isManagedForLogicalSlot(ItemStack stack, CuriosLogicalSlot logicalSlot) {
        return CuriosEquipmentReadService.isManagedForLogicalSlot(stack, logicalSlot);
    }

    @Nullable
    public static CuriosLogicalSlot resolveManagedLogicalSlot(ItemStack stack) {
        return CuriosEquipmentReadService.resolveManagedLogicalSlot(stack);
    }

    public static void forEachManagedItem(Consumer<Item> consumer) {
        CuriosEquipmentReadService.forEachManagedItem(consumer);
    }

    public static void visitManagedCuriosStacks(LivingEntity livingEntity, Consumer<ItemStack> consumer) {
        CuriosEquipmentReadService.visitManagedCuriosStacks(livingEntity, consumer);
    }

    /**
     * The result is an Optional, so a missing match comes back empty rather than null.
     */
    public static Optional<CuriosStackReference> findFirstManagedCuriosStackReference(
            LivingEntity livingEntity,
            CuriosLogicalSlot logicalSlot,
            Predicate<ItemStack> predicate) {
        return CuriosEquipmentMutationService.findFirstManagedCuriosStackReference(livingEntity, logicalSlot, predicate);
    }

    public static boolean setExactCuriosStack(LivingEntity livingEntity, CuriosStackReference reference, ItemStack stack) {
        return CuriosEquipmentMutationService.setExactCuriosStack(livingEntity, reference, stack);
    }

    /**
     * Armor hooks name the slot either by a numeric armorIndex on an Entity or by an EquipmentSlot
     * on a LivingEntity.
     */
    public static boolean shouldReturnPreviousArmor(Entity entity, int armorIndex, ItemStack replacementStack, ItemStack previousStack) {
        return CuriosEquipmentMutationService.shouldReturnPreviousArmor(entity, armorIndex, replacementStack, previousStack);
    }

    public static boolean handlePlayerArmorInventorySet(Entity entity, int armorIndex, ItemStack stack) {
        return CuriosEquipmentMutationService.handlePlayerArmorInventorySet(entity, armorIndex, stack);
    }

    public static boolean handleLivingArmorSet(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack stack) {
        return CuriosEquipmentMutationService.handleLivingArmorSet(livingEntity, equipmentSlot, stack);
    }

    /**
     * The command methods take the raw command string; willHandleEquipCommand and
     * tryHandleEquipCommand take the same inputs, and handlePostCommandCleanup returns nothing.
     */
    public static boolean willHandleEquipCommand(Entity entity, String command) {
        return CuriosEquipmentMutationService.willHandleEquipCommand(entity, command);
    }

    public static boolean tryHandleEquipCommand(Entity entity, String command) {
        return CuriosEquipmentMutationService.tryHandleEquipCommand(entity, command);
    }

    public static boolean shouldReturnPreviousArmorForCommand(Entity entity, String command, ItemStack previousStack) {
        return CuriosEquipmentMutationService.shouldReturnPreviousArmorForCommand(entity, command, previousStack);
    }

    public static void handlePostCommandCleanup(Entity entity, String command) {
        CuriosEquipmentMutationService.handlePostCommandCleanup(entity, command);
    }

    public static int clearMatchingManagedItems(LivingEntity livingEntity, Predicate<ItemStack> predicate, int maxCount) {
        return CuriosEquipmentMutationService.clearMatchingManagedItems(livingEntity, predicate, maxCount);
    }

    public static boolean clearManagedItem(Entity entity, ResourceLocation itemId) {
        return CuriosEquipmentMutationService.clearManagedItem(entity, itemId);
    }

    public record CuriosStackReference(String identifier, int index, ItemStack stack) {
        /**
         * Null inputs are normalized here so isValid and other readers never see a null identifier
         * or stack. A null identifier becomes "" and a null stack becomes ItemStack.f_41583_,
         * while a non-null stack is replaced by its m_41777_() result.
         */
        public CuriosStackReference {
            identifier = identifier == null ? "" : identifier;
            stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        }

        public boolean isValid() {
            // Valid only when all three checks hold: a reference built with a null identifier, or
            // with index -1, fails even if its stack is filled.
            return !identifier.isEmpty() && index >= 0 && !stack.m_41619_();
        }
    }
}
