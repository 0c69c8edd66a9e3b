/*
 * Recognizes armor replace commands of the form item replace entity @s armor.<slot> with <item>
 * run against a living entity and routes them through CuriosEquipmentMutationService. After a
 * clear @s <item> command it clears the managed copy of that item. parse yields the logical slot
 * and item id, stack builds a fresh stack for the id, and the will, should and try methods decide
 * or act from those. For native runs, beginNativeCommand records the slot's prior item and
 * NativeCommandScope.after, when the command succeeded, passes that item to m_8061_ and then
 * replays the equip through the mutation service.
 */
package com.miravio.jja.equipment.curios;

import com.miravio.jja.world.content.GameContentRegistry;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CuriosEquipmentCommandService {
    private CuriosEquipmentCommandService() {
    }

    /**
     * True only for a living entity, a command parse accepts and a slot/item pair the mutation
     * service will handle; the item comes from stack, so an unknown id arrives as
     * ItemStack.f_41583_.
     */
    public static boolean willHandleEquipCommand(Entity entity, String command) {
        ManagedEquipCommand managed = parse(command);
        return entity instanceof LivingEntity livingEntity
                && managed != null
                && CuriosEquipmentMutationService.willHandleLivingArmorSet(
                livingEntity,
                managed.logicalSlot().equipmentSlot(),
                stack(managed.itemId()));
    }

    /**
     * Non-living entities and unparsed commands yield true; otherwise the answer combines
     * willHandleEquipCommand, which parses the command a second time, with whether tentativeStack
     * is a live managed Curios stack for the parsed slot.
     */
    public static boolean shouldReturnPreviousArmor(
            Entity entity,
            String command,
            ItemStack tentativeStack) {
        ManagedEquipCommand managed = parse(command);
        return !(entity instanceof LivingEntity livingEntity) || managed == null
                || CuriosEquipmentMutationService.shouldReturnPreviousArmor(
                willHandleEquipCommand(entity, command),
                CuriosEquipmentMutationService.isLiveManagedCuriosStack(
                        livingEntity,
                        managed.logicalSlot(),
                        tentativeStack));
    }

    /**
     * Same gate as willHandleEquipCommand, but calls handleLivingArmorSet and returns its result
     * instead of only asking.
     */
    public static boolean tryHandleEquipCommand(Entity entity, String command) {
        ManagedEquipCommand managed = parse(command);
        return entity instanceof LivingEntity livingEntity
                && managed != null
                && CuriosEquipmentMutationService.handleLivingArmorSet(
                livingEntity,
                managed.logicalSlot().equipmentSlot(),
                stack(managed.itemId()));
    }

    public static void handlePostCommandCleanup(Entity entity, String command) {
        if (entity instanceof LivingEntity && command.startsWith("clear @s ")) {
            ResourceLocation itemId = ResourceLocation.m_135820_(
                    command.substring("clear @s ".length()));
            if (itemId != null) {
                CuriosEquipmentMutationService.clearManagedItem(entity, itemId);
            }
        }
    }

    public static NativeCommandScope beginNativeCommand(
            Entity entity,
            String command) {
        ManagedEquipCommand managed = parse(command);
        // Unmanaged commands still get a scope, with null entity and command data, so after only
        // runs cleanup for them.
        if (!(entity instanceof LivingEntity livingEntity)
                || managed == null
                || !willHandleEquipCommand(entity, command)) {
            return new NativeCommandScope(entity, command, null, null, ItemStack.f_41583_);
        }

        // Read before the native command runs, so it reflects the slot as it was before
        // replacement.
        ItemStack previous = livingEntity.m_6844_(managed.logicalSlot().equipmentSlot()).m_41777_();
        return new NativeCommandScope(entity, command, livingEntity, managed, previous);
    }

    /**
     * A null lookup or Items.f_41852_ yields ItemStack.f_41583_; any other item yields a new stack
     * of that item.
     */
    private static ItemStack stack(ResourceLocation itemId) {
        Item item = GameContentRegistry.findItem(itemId);
        return item == null || item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
    }

    @Nullable
    private static ManagedEquipCommand parse(String command) {
        if (!command.startsWith("item replace entity @s armor.")) {
            return null;
        }
        // Example: item replace entity @s armor.chest with modid:cape splits into seven tokens,
        // with armor.chest at index 4, with at 5 and modid:cape at 6. A trailing count or a
        // doubled space changes the token count, and the command is rejected.
        final String[] parts = command.split(" ");
        if (parts.length != 7 || !"with".equals(parts[5])) {
            return null;
        }
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromArmorCommandToken(parts[4]);
        ResourceLocation itemId = ResourceLocation.m_135820_(parts[6]);
        return logicalSlot == null || itemId == null
                ? null
                : new ManagedEquipCommand(logicalSlot, itemId);
    }

    private record ManagedEquipCommand(CuriosLogicalSlot logicalSlot, ResourceLocation itemId) {
    }

    public static final class NativeCommandScope {
        private final Entity entity;
        private final String command;

        @Nullable
        private final LivingEntity livingEntity;

        @Nullable
        private final ManagedEquipCommand equipCommand;

        private final ItemStack previous;

        private NativeCommandScope(
                Entity entity,
                String command,
                @Nullable LivingEntity livingEntity,
                @Nullable ManagedEquipCommand equipCommand,
                ItemStack previous) {
            this.entity = entity;
            this.command = command;
            this.livingEntity = livingEntity;
            this.equipCommand = equipCommand;
            this.previous = previous;
        }

        /**
         * Returns result unchanged. With result 0 or an unmanaged command only cleanup runs. With
         * a positive result for a managed command, previous is passed to m_8061_ for the slot
         * first, and only then is a fresh stack of the item handed to handleLivingArmorSet.
         */
        public int after(int result) {
            if (result > 0 && livingEntity != null && equipCommand != null) {
                EquipmentSlot slot = equipCommand.logicalSlot().equipmentSlot();
                ItemStack next = stack(equipCommand.itemId());
                livingEntity.m_8061_(slot, previous);
                CuriosEquipmentMutationService.handleLivingArmorSet(
                        livingEntity,
                        slot,
                        next);
            }

            handlePostCommandCleanup(entity, command);
            return result;
        }
    }
}
