/*
 * Static facade that gives callers one entry point for Curios armor overrides and item durability
 * hooks. Every method forwards its arguments unchanged to CuriosEquipmentReadService,
 * CuriosEquipmentMutationService, CuriosEquipmentCommandService, BlackRopeDurabilityService or
 * StarRageWeaponDurabilityService and returns the delegate's result as is. Armor-set methods come
 * in willHandle/handle pairs, one pair for player inventory indices and one for living entity
 * equipment slots. Commands take either a single-call path through tryHandleEquipCommand or a
 * bracketed path through beginNativeCommand and CommandScope.after.
 */
package com.miravio.jja.equipment;

import com.miravio.jja.equipment.curios.CuriosEquipmentCommandService;
import com.miravio.jja.equipment.curios.CuriosEquipmentMutationService;
import com.miravio.jja.equipment.curios.CuriosEquipmentReadService;
import com.miravio.jja.equipment.durability.BlackRopeDurabilityService;
import com.miravio.jja.equipment.durability.StarRageWeaponDurabilityService;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EquipmentOperations {
    private EquipmentOperations() {
    }

    /**
     * Returns whichever stack the read service gives back for this slot, with originalStack as the
     * input it works from.
     */
    public static ItemStack resolveEquipmentRead(
            LivingEntity entity,
            EquipmentSlot slot,
            ItemStack originalStack) {
        return CuriosEquipmentReadService.resolveEquipmentRead(
                entity,
                slot,
                originalStack);
    }

    /**
     * Overload keyed by a raw player inventory index; the String overload below instead parses an
     * equip command and answers true outright for non-living entities or for commands the parser
     * rejects.
     */
    public static boolean shouldReturnPreviousArmor(
            Entity entity,
            int targetSlot,
            ItemStack incomingStack,
            ItemStack tentativeStack) {
        return CuriosEquipmentMutationService.shouldReturnPreviousArmor(
                entity,
                targetSlot,
                incomingStack,
                tentativeStack);
    }

    public static boolean shouldReturnPreviousArmor(
            Entity entity,
            String command,
            ItemStack tentativeStack) {
        return CuriosEquipmentCommandService.shouldReturnPreviousArmor(
                entity,
                command,
                tentativeStack);
    }

    /**
     * targetSlot here is an int inventory index, while the LivingArmorSet pair below takes an
     * EquipmentSlot; the command path uses the willHandle form as a check in beginNativeCommand
     * and the handle form later in after.
     */
    public static boolean handlePlayerArmorInventorySet(
            Entity entity,
            int targetSlot,
            ItemStack incomingStack) {
        return CuriosEquipmentMutationService.handlePlayerArmorInventorySet(
                entity,
                targetSlot,
                incomingStack);
    }

    public static boolean willHandlePlayerArmorInventorySet(
            Entity entity,
            int targetSlot,
            ItemStack incomingStack) {
        return CuriosEquipmentMutationService.willHandlePlayerArmorInventorySet(
                entity,
                targetSlot,
                incomingStack);
    }

    public static boolean handleLivingArmorSet(
            LivingEntity entity,
            EquipmentSlot targetSlot,
            ItemStack incomingStack) {
        return CuriosEquipmentMutationService.handleLivingArmorSet(
                entity,
                targetSlot,
                incomingStack);
    }

    public static boolean willHandleLivingArmorSet(
            LivingEntity entity,
            EquipmentSlot targetSlot,
            ItemStack incomingStack) {
        return CuriosEquipmentMutationService.willHandleLivingArmorSet(
                entity,
                targetSlot,
                incomingStack);
    }

    /**
     * Takes a single item id, whereas clearMatchingManagedItems below selects by predicate, bounds
     * the work with maxCount and returns the mutation service's int result.
     */
    public static boolean clearManagedItem(
            Entity entity,
            ResourceLocation itemId) {
        return CuriosEquipmentMutationService.clearManagedItem(entity, itemId);
    }

    public static int clearMatchingManagedItems(
            LivingEntity entity,
            Predicate<ItemStack> predicate,
            int maxCount) {
        return CuriosEquipmentMutationService.clearMatchingManagedItems(
                entity,
                predicate,
                maxCount);
    }

    /**
     * Returns false without touching the entity when it is not living or when the command is not a
     * recognized armor replace command.
     */
    public static boolean tryHandleEquipCommand(
            Entity entity,
            String command) {
        return CuriosEquipmentCommandService.tryHandleEquipCommand(
                entity,
                command);
    }

    public static void handlePostCommandCleanup(
            Entity entity,
            String command) {
        CuriosEquipmentCommandService.handlePostCommandCleanup(
                entity,
                command);
    }

    /**
     * Health values are forwarded as given; attacker and target may be null and are not checked
     * here.
     */
    public static void hurtBlackRopeAfterPhysicalTechniqueDamage(
            @Nullable Entity attacker,
            @Nullable Entity target,
            double oldHealth,
            double newHealth,
            boolean bodyHealthPartDamageApplied) {
        BlackRopeDurabilityService.hurtAfterPhysicalTechniqueDamage(
                attacker, target, oldHealth, newHealth,
                bodyHealthPartDamageApplied);
    }

    public static void hurtStarRageWeaponAfterDamage(
            @Nullable Entity attacker,
            @Nullable Entity target,
            double oldHealth,
            double newHealth,
            double amount) {
        StarRageWeaponDurabilityService.hurtAfterDamage(
                attacker, target, oldHealth, newHealth, amount);
    }

    /**
     * Call this before running the command natively and call after on the returned scope with the
     * command's result; the scope records the slot's item at this moment, so calling it once the
     * command has run would record the new item instead.
     */
    public static CommandScope beginNativeCommand(
            Entity entity,
            String command) {
        return new CommandScope(CuriosEquipmentCommandService.beginNativeCommand(entity, command));
    }

    /**
     * Wraps the curios scope type so callers stay in this package's API; after returns the
     * delegate's value, which is commandResult unchanged.
     */
    public static final class CommandScope {
        private final CuriosEquipmentCommandService.NativeCommandScope delegate;

        private CommandScope(CuriosEquipmentCommandService.NativeCommandScope delegate) {
            this.delegate = delegate;
        }

        public int after(int commandResult) {
            return delegate.after(commandResult);
        }
    }
}
