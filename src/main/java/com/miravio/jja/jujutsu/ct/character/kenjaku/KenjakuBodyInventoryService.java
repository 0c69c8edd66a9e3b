/*
 * Swaps a server player's items for a target entity's gear. The player's inventory and curios are
 * dropped at a given position and cleared, then the target's six equipment slots and curios
 * snapshot are copied onto the player. canReplaceInventoryWithBodyEquipment runs the same pair of
 * restore checks as the first step of replaceInventoryWithBodyEquipment, so callers can test
 * before committing.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.equipment.CuriosSlotStack;
import com.miravio.jja.equipment.curios.CuriosInventory;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class KenjakuBodyInventoryService {
    /**
     * Fixed slot order for copyTargetEquipment, covering both hands and all four armor slots.
     */
    private static final List<EquipmentSlot> EQUIPMENT_COPY_ORDER = List.of(
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET);

    private KenjakuBodyInventoryService() {
    }

    public static boolean canReplaceInventoryWithBodyEquipment(ServerPlayer player, LivingEntity target) {
        return CuriosInventory.canRestore(player, CuriosInventory.snapshot(target))
                && CuriosInventory.canRestore(player, CuriosInventory.snapshot(player));
    }

    /**
     * Both snapshots are taken before anything changes, so the player's list describes exactly
     * what gets cleared and dropped. A false result from the restore checks leaves everything
     * untouched. A false result from the curios clear or the target restore comes after the
     * inventory has already been dropped.
     */
    public static boolean replaceInventoryWithBodyEquipment(ServerPlayer player, LivingEntity target, Vec3 dropPosition) {
        List<CuriosSlotStack> targetCuriosStacks = CuriosInventory.snapshot(target);
        List<CuriosSlotStack> playerCuriosStacks = CuriosInventory.snapshot(player);
        if (!CuriosInventory.canRestore(player, targetCuriosStacks)
                || !CuriosInventory.canRestore(player, playerCuriosStacks)) {
            return false;
        }
        dropAndClearPlayerInventory(player, dropPosition);
        if (!dropAndClearPlayerCurios(player, dropPosition, playerCuriosStacks)) {
            return false;
        }
        copyTargetEquipment(player, target);
        if (!CuriosInventory.restore(player, targetCuriosStacks)) {
            return false;
        }
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        return true;
    }

    private static void dropAndClearPlayerInventory(ServerPlayer player, Vec3 dropPosition) {
        Inventory inventory = player.m_150109_();
        // All three of the inventory's slot lists are emptied, in this order.
        dropAndClearSlots(player, dropPosition, inventory.f_35974_);
        dropAndClearSlots(player, dropPosition, inventory.f_35975_);
        dropAndClearSlots(player, dropPosition, inventory.f_35976_);
    }

    /**
     * Each occupied slot is dropped at dropPosition in the player's level and then overwritten in
     * place, so its item does not stay in the inventory.
     */
    private static void dropAndClearSlots(ServerPlayer player, Vec3 dropPosition, NonNullList<ItemStack> slots) {
        for (int index = 0; index < slots.size(); index++) {
            ItemStack stack = slots.get(index);
            if (!stack.m_41619_()) {
                Containers.m_18992_(player.m_9236_(), dropPosition.f_82479_, dropPosition.f_82480_, dropPosition.f_82481_, stack.m_41777_());
                slots.set(index, ItemStack.f_41583_);
            }
        }
    }

    /**
     * An empty snapshot succeeds at once. The exact curios must clear before anything is dropped,
     * and the drops use the snapshot stacks, so each cleared curio is dropped once.
     */
    private static boolean dropAndClearPlayerCurios(ServerPlayer player, Vec3 dropPosition, List<CuriosSlotStack> stacks) {
        if (stacks.isEmpty()) {
            return true;
        }
        if (!CuriosInventory.clearExact(player, stacks)) {
            return false;
        }
        for (CuriosSlotStack stack : stacks) {
            Containers.m_18992_(
                    player.m_9236_(),
                    dropPosition.f_82479_,
                    dropPosition.f_82480_,
                    dropPosition.f_82481_,
                    stack.stack());
        }
        return true;
    }

    /**
     * Every listed slot is overwritten, so a slot that is empty on the target ends up empty on the
     * player.
     */
    private static void copyTargetEquipment(ServerPlayer player, LivingEntity target) {
        for (EquipmentSlot slot : EQUIPMENT_COPY_ORDER) {
            player.m_8061_(slot, target.m_6844_(slot).m_41777_());
        }
    }
}
