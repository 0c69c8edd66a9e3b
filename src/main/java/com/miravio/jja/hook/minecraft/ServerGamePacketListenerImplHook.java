/*
 * Handles creative-mode slot packets aimed at twinned-body extra-hand slots. A packet is claimed
 * only for a player passing the f_8941_.m_9295_() check and an index that maps to a
 * TwinnedBodyExtraHandSlot. The stack is then checked against the slot, the level's m_246046_()
 * value and the count rules, its block-entity data is applied, and finally the slot is set and the
 * menu's m_38946_() is called.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandSlot;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ServerGamePacketListenerImplHook {
    private ServerGamePacketListenerImplHook() {}

    public static boolean handleTwinnedBodyCreativeSlot(
            @Nullable ServerPlayer player,
            @Nullable ServerboundSetCreativeModeSlotPacket packet
    ) {
        // False here and in the next two checks means the hook did not claim the packet.
        if (player == null || packet == null || !player.f_8941_.m_9295_()) {
            return false;
        }

        // Only slots beyond the vanilla inventory menu range are handled here
        int slotNum = packet.m_134561_();
        if (slotNum < 46 || slotNum >= player.f_36095_.f_38839_.size()) {
            return false;
        }

        Slot slot = player.f_36095_.m_38853_(slotNum);
        if (!(slot instanceof TwinnedBodyExtraHandSlot)) {
            return false;
        }

        // From here every path returns true, so a rejected stack is claimed just like an accepted
        // one, and the slot stays unchanged.
        ItemStack stack = packet.m_134564_();
        if (!stack.m_41619_() && !slot.m_5857_(stack)) {
            return true;
        }
        if (!stack.m_246617_(player.m_9236_().m_246046_())) {
            return true;
        }
        if (!isValidCreativeStack(stack)) {
            return true;
        }

        updateBlockEntityData(player, stack);
        slot.m_269060_(stack);
        player.f_36095_.m_38946_();
        return true;
    }

    private static boolean isValidCreativeStack(ItemStack stack) {
        // Empty stacks always pass; a non-empty one needs m_41773_() at least 0 and m_41613_() at
        // most 64, so a count of 65 is refused.
        return stack.m_41619_() || (stack.m_41773_() >= 0 && stack.m_41613_() <= 64 && !stack.m_41619_());
    }

    private static void updateBlockEntityData(ServerPlayer player, ItemStack stack) {
        CompoundTag blockEntityData = BlockItem.m_186336_(stack);
        // All three of x, y and z must be present before a position can be built from the tag.
        if (stack.m_41619_() || blockEntityData == null || !blockEntityData.m_128441_("x") || !blockEntityData.m_128441_("y") || !blockEntityData.m_128441_("z")) {
            return;
        }

        BlockPos blockPos = BlockEntity.m_187472_(blockEntityData);
        if (!player.m_9236_().m_46749_(blockPos)) {
            return;
        }

        // Only an existing block entity at that position receives the stack's data.
        BlockEntity blockEntity = player.m_9236_().m_7702_(blockPos);
        if (blockEntity != null) {
            blockEntity.m_187476_(stack);
        }
    }
}
